package cn.com.calrezo.patient.yanhuatalk.utils.volley;

/**
 * Callback of a {@link StringRequest}: the reply or the failure, with the request code ({@code what})
 * that {@code DocTalkApplication.addRequestQueue} gave the request.
 */
public abstract class RequestListener<T> {

    protected abstract void onSuccess(int what, T response);

    /** responseCode is the HTTP status, or -1 when no reply came. */
    protected abstract void onError(int what, int responseCode, String message);
}
