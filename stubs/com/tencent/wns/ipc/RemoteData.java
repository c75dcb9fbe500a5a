// Stands in for the WNS client SDK's IPC data (com.tencent.wns.ipc.RemoteData): a plain
// stand-in for an auth request and its result.
package com.tencent.wns.ipc;

public class RemoteData {
    public static class AuthArgs {
        private final String uid;

        /** uid is null for an anonymous registration. */
        public AuthArgs(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }

    public static class AuthResult {
        private final int resultCode;
        private final AccountInfo accountInfo;

        public AuthResult(int resultCode, AccountInfo accountInfo) {
            this.resultCode = resultCode;
            this.accountInfo = accountInfo;
        }

        /** 0 on success. */
        public int getResultCode() {
            return resultCode;
        }

        public AccountInfo getAccountInfo() {
            return accountInfo;
        }
    }

    public static class AccountInfo {
        private final String uid;

        public AccountInfo(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }
}
