// Part of a small working replacement for the Android Five Stars Library (angtrim.com.fivestarslibrary,
// served by JitPack only, not Maven Central), written from this repo's caller (utils.Helpers.makeReviewDialog):
// told when the user rates below the dialog's upper bound.
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {

    void onNegativeReview(int stars);
}
