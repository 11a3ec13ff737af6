/*
 * Binding for the QR scanner layout. inflate creates the layout from resources, attaching it to a
 * parent only when asked, and passes the root to bind. bind looks up all nineteen child views by
 * id in a fixed order and stops at the first one that is missing, reporting it by its resource
 * name. When every lookup succeeds, the constructor receives all twenty views but keeps only the
 * root, the description and loading labels and the camera preview. Each call returns a new binding
 * that holds no state beyond these four references.
 */
package com.ralvaren.android.staff.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.ralvaren.android.staff.production.R;

/**
 * Binding for activity_scan_qr_code; it keeps only the root, the two labels and the preview, and
 * the other views are only checked to exist.
 */
public final class ActivityScanQrCodeBinding {
    /**
     * Returned by getRoot; it is the view that inflate attaches or that the caller passes to
     * setContentView.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView descriptionLabel;

    @NonNull
    public final TextView loadingLabel;

    /**
     * The camera preview surface; the scanner's camera output is expected to be shown here.
     */
    @NonNull
    public final PreviewView viewFinder;

    /**
     * Sixteen of the twenty arguments are only checked to exist by bind and are dropped here, so
     * adding a public field means assigning it in this constructor too.
     */
    private ActivityScanQrCodeBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomFadeView,
            @NonNull ImageView cameraBottomLeftCorner, @NonNull Space cameraBottomLeftSpace,
            @NonNull ImageView cameraBottomRightCorner, @NonNull Space cameraBottomRightSpace,
            @NonNull ImageView cameraTopLeftCorner, @NonNull Space cameraTopLeftSpace,
            @NonNull ImageView cameraTopRightCorner, @NonNull Space cameraTopRightSpace,
            @NonNull View cameraView, @NonNull TextView descriptionLabel,
            @NonNull Guideline descriptionLeftGuideline, @NonNull Guideline descriptionRightGuideline,
            @NonNull View leftFadeView, @NonNull TextView loadingLabel,
            @NonNull CardView loadingView, @NonNull View rightFadeView, @NonNull View topFadeView,
            @NonNull PreviewView viewFinder) {
        this.rootView = rootView;
        this.descriptionLabel = descriptionLabel;
        this.loadingLabel = loadingLabel;
        this.viewFinder = viewFinder;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to a null parent with no attachment; the root comes back unattached and has no
     * layout params from a parent.
     */
    @NonNull
    public static ActivityScanQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityScanQrCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and then adds the root by hand, so bind receives the inflated
        // root rather than the parent.
        View root = inflater.inflate(R.layout.activity_scan_qr_code, parent, false);
        // attachToParent true with a null parent throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment, so a missing view is reported only after the root has
        // already been added to the parent.
        return bind(root);
    }

    @NonNull
    public static ActivityScanQrCodeBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so its last value is still readable after a
        // break.
        int id;
        // Each id is stored before its lookup, so after a break, id names the first view that is
        // missing.
        missingId: {
            id = R.id.bottomFadeView;
            // findViewById searches the whole subtree under rootView, rootView included. A view
            // found under the right id but of another type makes the typed assignments below throw
            // ClassCastException.
            View bottomFadeView = rootView.findViewById(id);
            if (bottomFadeView == null) {
                break missingId;
            }

            id = R.id.cameraBottomLeftCorner;
            ImageView cameraBottomLeftCorner = rootView.findViewById(id);
            if (cameraBottomLeftCorner == null) {
                break missingId;
            }

            id = R.id.cameraBottomLeftSpace;
            Space cameraBottomLeftSpace = rootView.findViewById(id);
            if (cameraBottomLeftSpace == null) {
                break missingId;
            }

            id = R.id.cameraBottomRightCorner;
            ImageView cameraBottomRightCorner = rootView.findViewById(id);
            if (cameraBottomRightCorner == null) {
                break missingId;
            }

            id = R.id.cameraBottomRightSpace;
            Space cameraBottomRightSpace = rootView.findViewById(id);
            if (cameraBottomRightSpace == null) {
                break missingId;
            }

            id = R.id.cameraTopLeftCorner;
            ImageView cameraTopLeftCorner = rootView.findViewById(id);
            if (cameraTopLeftCorner == null) {
                break missingId;
            }

            id = R.id.cameraTopLeftSpace;
            Space cameraTopLeftSpace = rootView.findViewById(id);
            if (cameraTopLeftSpace == null) {
                break missingId;
            }

            id = R.id.cameraTopRightCorner;
            ImageView cameraTopRightCorner = rootView.findViewById(id);
            if (cameraTopRightCorner == null) {
                break missingId;
            }

            id = R.id.cameraTopRightSpace;
            Space cameraTopRightSpace = rootView.findViewById(id);
            if (cameraTopRightSpace == null) {
                break missingId;
            }

            id = R.id.cameraView;
            View cameraView = rootView.findViewById(id);
            if (cameraView == null) {
                break missingId;
            }

            // The lookups follow this fixed order, so if both cameraView and topFadeView were
            // missing, the message would name cameraView, the one looked up first.
            id = R.id.descriptionLabel;
            TextView descriptionLabel = rootView.findViewById(id);
            if (descriptionLabel == null) {
                break missingId;
            }

            // The layout ids descriptionLeftVG and descriptionRightVG differ from the variable
            // names; renaming either id in the layout must change these lines.
            id = R.id.descriptionLeftVG;
            Guideline descriptionLeftGuideline = rootView.findViewById(id);
            if (descriptionLeftGuideline == null) {
                break missingId;
            }

            id = R.id.descriptionRightVG;
            Guideline descriptionRightGuideline = rootView.findViewById(id);
            if (descriptionRightGuideline == null) {
                break missingId;
            }

            id = R.id.leftFadeView;
            View leftFadeView = rootView.findViewById(id);
            if (leftFadeView == null) {
                break missingId;
            }

            id = R.id.loadingLabel;
            TextView loadingLabel = rootView.findViewById(id);
            if (loadingLabel == null) {
                break missingId;
            }

            id = R.id.loadingView;
            CardView loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.rightFadeView;
            View rightFadeView = rootView.findViewById(id);
            if (rightFadeView == null) {
                break missingId;
            }

            id = R.id.topFadeView;
            View topFadeView = rootView.findViewById(id);
            if (topFadeView == null) {
                break missingId;
            }

            // This is the last check; once it passes, every local passed to the constructor below
            // is non-null.
            id = R.id.viewFinder;
            PreviewView viewFinder = rootView.findViewById(id);
            if (viewFinder == null) {
                break missingId;
            }

            // The root view must be a ConstraintLayout, or this cast throws ClassCastException.
            return new ActivityScanQrCodeBinding((ConstraintLayout) rootView, bottomFadeView,
                    cameraBottomLeftCorner, cameraBottomLeftSpace, cameraBottomRightCorner,
                    cameraBottomRightSpace, cameraTopLeftCorner, cameraTopLeftSpace,
                    cameraTopRightCorner, cameraTopRightSpace, cameraView, descriptionLabel,
                    descriptionLeftGuideline, descriptionRightGuideline, leftFadeView, loadingLabel,
                    loadingView, rightFadeView, topFadeView, viewFinder);
        }
        // Reached only by a break above; getResourceName turns the stored id into its
        // package:type/name text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The message reads "Missing required view with ID: " followed by the package:type/name
        // text produced above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
