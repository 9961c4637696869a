// Replacement for DingTalk's open-auth SDK (com.alibaba.android:ddopenauth, served by no
// registry): the parameters of an open-auth login request, with the members DingPlug calls.
package com.android.dingtalk.openauth;

public class AuthLoginParam {
    String appId;
    String redirectUri;
    String responseType;
    String scope;
    String nonce;
    String state;
    String prompt;

    private AuthLoginParam() {
    }

    public static class AuthLoginParamBuilder {
        private final AuthLoginParam param = new AuthLoginParam();

        public static AuthLoginParamBuilder newBuilder() {
            return new AuthLoginParamBuilder();
        }

        public AuthLoginParamBuilder appId(String appId) {
            param.appId = appId;
            return this;
        }

        public AuthLoginParamBuilder redirectUri(String redirectUri) {
            param.redirectUri = redirectUri;
            return this;
        }

        public AuthLoginParamBuilder responseType(String responseType) {
            param.responseType = responseType;
            return this;
        }

        public AuthLoginParamBuilder scope(String scope) {
            param.scope = scope;
            return this;
        }

        public AuthLoginParamBuilder nonce(String nonce) {
            param.nonce = nonce;
            return this;
        }

        public AuthLoginParamBuilder state(String state) {
            param.state = state;
            return this;
        }

        public AuthLoginParamBuilder prompt(String prompt) {
            param.prompt = prompt;
            return this;
        }

        public AuthLoginParam build() {
            return param;
        }
    }
}
