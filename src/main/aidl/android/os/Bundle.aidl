// Declares the framework's Bundle for the aidl tool (no framework.aidl on this machine).
package android.os;

parcelable Bundle;
