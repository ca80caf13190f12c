// Replies of the install service: one JSON string a call. onError = failure, onWarning = progress,
// onInfo = task info, onDebug = success (a session for connect), onVerbose = scheduled.
package ignite.service;

oneway interface IResultCallback {
    void onError(String data);
    void onWarning(String data);
    void onInfo(String data);
    void onDebug(String data);
    void onVerbose(String data);
}
