/*
 * Runs at most one RxJava interval at a time through a shared static Disposable: interval cancels
 * the previous one before starting, and ticks reach doNext on the Android main thread.
 */
package com.pelnelix.ventures.tools;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One running tick on the main thread: doNext gets 0 at once, then 1, 2, ... once per period until cancel().
 */
public class TMCountDown {

    public interface IRxNext {
        void doNext(long number) throws Exception;
    }

    private static Disposable mDisposable;

    public static void interval(long seconds, final IRxNext next) {
        // A second call replaces the first caller's ticks rather than running beside them.
        cancel();
        mDisposable = Observable.interval(0, seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long number) throws Exception {
                        next.doNext(number);
                    }
                });
    }

    public static void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
