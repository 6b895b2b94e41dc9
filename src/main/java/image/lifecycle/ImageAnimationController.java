/*
 * Starts or stops an Animatable drawable shown in an ImageView so that its animation follows the
 * started flag. h sets the flag and starts it, g clears it and stops it, and setDrawableAndStop
 * swaps the image while keeping the same rule. Every method casts this to ImageViewTarget, so any
 * other subclass fails with ClassCastException.
 */
package image.lifecycle;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.e_2;
import androidx.lifecycle.v_2;

public abstract class ImageAnimationController implements e_2, AnimationHost {
    public boolean started;

    public final void updateAnimation() {
        Drawable drawable0 = ((ImageViewTarget)this).imageView.getDrawable();
        // An empty view or a drawable that is not Animatable makes this a no-op.
        if(!(drawable0 instanceof Animatable)) {
            drawable0 = null;
        }
        Animatable animatable0 = (Animatable)drawable0;
        if(animatable0 == null) {
            return;
        }
        if(this.started) {
            animatable0.start();
        }
        else {
            animatable0.stop();
        }
    }

    @Override
    public final void g(v_2 owner) {
        this.started = false;
        this.updateAnimation();
    }

    @Override
    public final void h(v_2 owner) {
        this.started = true;
        this.updateAnimation();
    }

    public final void setDrawableAndStop(Drawable drawable) {
        ImageView imageView0 = ((ImageViewTarget)this).imageView;
        Drawable drawable1 = imageView0.getDrawable();
        if(!(drawable1 instanceof Animatable)) {
            drawable1 = null;
        }
        Animatable animatable0 = (Animatable)drawable1;
        if(animatable0 != null) {
            // The outgoing drawable is stopped before replacement so it does not keep running
            // after leaving the view; the new one is then started or stopped from the flag.
            animatable0.stop();
        }
        imageView0.setImageDrawable(drawable);
        this.updateAnimation();
    }
}
