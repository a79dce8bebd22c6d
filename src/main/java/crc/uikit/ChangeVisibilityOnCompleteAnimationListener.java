/*
 * Animation listener that, when the animation ends, sets its view to the visibility given at
 * construction, for example View.GONE after a fade-out; start and repeat events are ignored.
 */
package crc.uikit;

import android.view.View;
import android.view.animation.Animation;

import org.jetbrains.annotations.NotNull;

public class ChangeVisibilityOnCompleteAnimationListener implements Animation.AnimationListener {
	
	@NotNull
	private View m_view;
	private int m_onCompleteVisibility;
	
	public ChangeVisibilityOnCompleteAnimationListener(@NotNull final View view, final int onCompleteVisibility) {
		m_view = view;
		m_onCompleteVisibility = onCompleteVisibility;
	}
	
	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// Applied after the last frame, so the view stays visible throughout the animation itself.
		m_view.setVisibility(m_onCompleteVisibility);
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

}
