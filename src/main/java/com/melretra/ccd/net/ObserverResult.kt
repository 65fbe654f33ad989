/*
 * Adapts an RxJava Observer so subclasses handle only emitted values in onResult, while
 * subscription and errors are just logged.
 */
package com.melretra.ccd.net

import com.apkfuns.logutils.LogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ObserverResult<T : Any> : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        LogUtils.d("d========" + d.isDisposed())
    }

    override fun onNext(t: T) {
        onResult(t)
    }

    /**
     * A failure never reaches onResult, so subclasses get no callback when a request errors.
     */
    override fun onError(e: Throwable) {
        LogUtils.e("e========'" + e.message)
    }

    override fun onComplete() {
    }

    abstract fun onResult(result: T)
}
