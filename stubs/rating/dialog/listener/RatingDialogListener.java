// Part of a small working replacement for the rating dialog library that version N uses
// (views.RatingDialog with rating.dialog.listener.RatingDialogListener; no artifact with this package
// is served by Maven Central), written from the repo's caller (links.Helpers.showRatingDialog):
// called with the number of stars when the user rates below the dialog's threshold.
package rating.dialog.listener;

public interface RatingDialogListener {
    void onRatingSelected(int rating);
}
