// Stand-in for the Acp permission library's options (com.mylhyl.acp).
package com.mylhyl.acp;

public class AcpOptions {
    final String[] permissions;
    final String deniedMessage;

    private AcpOptions(Builder builder) {
        permissions = builder.permissions;
        deniedMessage = builder.deniedMessage;
    }

    /**
     * Only permissions and a denied message can be set here, while Acp's builder also takes
     * rationale text and dialog button labels.
     */
    public static class Builder {
        private String[] permissions = new String[0];
        private String deniedMessage;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
