/*
 * Runs a six-slide onboarding slideshow. Every slide shares one base style and has its own image,
 * title and description. Pressing Done or Skip stores the showIntro preference and closes the
 * activity. MainActivity.showIntroIfNeeded checks that preference so the intro is not shown again.
 */
package com.valneno.android.app.advertentiechecker;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroActivity extends AppIntro {

	/**
	 * Base style for every slide: a white background, with title and description in black at alpha
	 * 222 out of 255.
	 */
	private SliderPage createSlide() {
		SliderPage slide = new SliderPage();
		slide.setBgColor(Color.WHITE);
		slide.setDescColor(Color.argb(222, 0, 0, 0));
		slide.setTitleColor(Color.argb(222, 0, 0, 0));
		return slide;
	}

	private SliderPage createIntroSlide0() {
		SliderPage slide = createSlide();
		slide.setImageDrawable(R.drawable.advertentiechecker256x256);
		slide.setDescription(getString(R.string.intro0Description));
		slide.setTitle(getString(R.string.intro0Title));
		return slide;
	}

	private SliderPage createIntroSlide1() {
		SliderPage slide = createSlide();
		slide.setImageDrawable(R.drawable.intro1);
		slide.setDescription(getString(R.string.intro1Description));
		slide.setTitle(getString(R.string.intro1Title));
		return slide;
	}

	private SliderPage createIntroSlide2() {
		SliderPage slide = createSlide();
		slide.setImageDrawable(R.drawable.intro2);
		slide.setDescription(getString(R.string.intro2Description));
		slide.setTitle(getString(R.string.intro2Title));
		return slide;
	}

	private SliderPage createIntroSlide3() {
		SliderPage slide = createSlide();
		slide.setImageDrawable(R.drawable.intro3);
		slide.setDescription(getString(R.string.intro3Description));
		slide.setTitle(getString(R.string.intro3Title));
		return slide;
	}

	private SliderPage createIntroSlide4() {
		SliderPage slide = createSlide();
		slide.setImageDrawable(R.drawable.intro4);
		slide.setDescription(getString(R.string.intro4Description));
		slide.setTitle(getString(R.string.intro4Title));
		return slide;
	}

	private SliderPage createIntroSlide5() {
		SliderPage slide = createSlide();
		slide.setImageDrawable(R.drawable.intro5);
		slide.setDescription(getString(R.string.intro5Description));
		slide.setTitle(getString(R.string.intro5Title));
		return slide;
	}

	private void finishIntro() {
		// showIntroIfNeeded tests only whether the key exists, so the stored value 1 itself is
		// never read. apply() writes to disk asynchronously.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("showIntro", 1).apply();

		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slides appear in the order they are added, so slide 0 comes first and slide 5 last.
		addSlide(AppIntroFragment.newInstance(createIntroSlide0()));
		addSlide(AppIntroFragment.newInstance(createIntroSlide1()));
		addSlide(AppIntroFragment.newInstance(createIntroSlide2()));
		addSlide(AppIntroFragment.newInstance(createIntroSlide3()));
		addSlide(AppIntroFragment.newInstance(createIntroSlide4()));
		addSlide(AppIntroFragment.newInstance(createIntroSlide5()));
		// OPTIONAL METHODS
		showPagerIndicator(true);
		showSkipButton(true);
		showStatusBar(true);
		setDoneText(getString(R.string.doneText));
		setProgressButtonEnabled(true);
		setBarColor(Color.rgb(63, 81, 181));

	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		// Done and Skip lead to the same result, so skipping also stops the intro from
		// reappearing.
		finishIntro();
	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		finishIntro();
	}
}
