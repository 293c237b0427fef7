// A replacement of RxLife (rxlife-rxjava3; the library is not served): binds an Observable to a
// LifecycleOwner, delivering on the Android main thread and disposing at ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    /** Used as {@code observable.to(RxLife.toMain(owner))}. */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
