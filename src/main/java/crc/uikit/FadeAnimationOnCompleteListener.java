/*
 * Sets the view's alpha when an animation ends, to 0.2 if constructed to end faded and 1.0
 * otherwise, so the view keeps that look once the animation is over; start and repeat events are
 * ignored.
 */
package crc.uikit;

import android.view.View;
import android.view.animation.Animation;

import org.jetbrains.annotations.NotNull;

public class FadeAnimationOnCompleteListener implements Animation.AnimationListener {
	
	private static final float NOT_FADED_ALPHA = 1.0f;
	private static final float FADED_ALPHA = 0.2f;
	
	@NotNull
	private View m_view;
	private boolean m_shouldSetFaded; 
	
	public FadeAnimationOnCompleteListener(@NotNull final View viewToFade, final boolean shouldBeFadedOnComplete) {
		m_view = viewToFade;
		m_shouldSetFaded = shouldBeFadedOnComplete;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// Applied after the animation finishes, overriding whatever alpha the view held before.
		m_view.setAlpha(m_shouldSetFaded ? FADED_ALPHA : NOT_FADED_ALPHA);
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

}
