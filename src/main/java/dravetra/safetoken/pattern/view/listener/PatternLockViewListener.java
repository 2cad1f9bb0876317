package dravetra.safetoken.pattern.view.listener;

import dravetra.safetoken.pattern.view.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    /**
     * A drawing began.
     */
    void onStarted();

    /**
     * A dot was added; progressPattern holds the dots so far.
     */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /**
     * The finger was lifted with at least one dot drawn.
     */
    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
