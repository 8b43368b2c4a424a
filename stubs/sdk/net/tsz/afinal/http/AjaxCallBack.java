// Stand-in for the afinal library's AjaxCallBack (not served by any registry).
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
