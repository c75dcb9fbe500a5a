// Stands in for the WNS client SDK's IPC callbacks (com.tencent.wns.ipc.RemoteCallback):
// a plain stand-in.
package com.tencent.wns.ipc;

public class RemoteCallback {
    public interface AuthCallback {
        void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result);
    }
}
