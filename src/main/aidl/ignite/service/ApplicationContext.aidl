// The install service's binder interface, as the client calls it.
package ignite.service;

import android.os.Bundle;
import ignite.service.IResultCallback;

interface ApplicationContext {
    void connect(String apiKey, String clientSecret, in Bundle extras, IResultCallback callback);
    String version();
    void log(String message);
    void reportEvent(String eventJson);
    void sendTask(String taskId, in Bundle metadata, IResultCallback callback);
    void sendTaskCallback(String taskId, in Bundle metadata, IResultCallback callback);
    void sendCallbackOptions(in Bundle metadata, in Bundle action, IResultCallback callback);
    void sendCallbackAction(in Bundle metadata, in Bundle action, IResultCallback callback);
    void sendData(String data, in Bundle metadata, in Bundle action, IResultCallback callback);
    void sendDataOptions(String name, in Bundle metadata, in Bundle action, IResultCallback callback);
    void sendDataRetry(String data, in Bundle metadata, in Bundle action, IResultCallback callback);
    void sendPackageAction(String packageName, String actionType, in Bundle metadata, IResultCallback callback);
}
