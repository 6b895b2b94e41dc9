/*
 * Binds the animation controller to one ImageView. equals compares only the wrapped view through
 * f_2.l, and hashCode uses that view's own hash, so targets over the same view hash alike.
 */
package image.lifecycle;

import android.widget.ImageView;

import z2.f_2;

public final class ImageViewTarget extends ImageAnimationController {
    public final ImageView imageView;

    public ImageViewTarget(ImageView imageView0) {
        super();
        this.imageView = imageView0;
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        return object0 instanceof ImageViewTarget ? f_2.l(this.imageView, ((ImageViewTarget)object0).imageView) : false;
    }

    @Override
    public final int hashCode() {
        return this.imageView.hashCode();
    }
}
