package org.alljoyn.bus;

/**
 * Stand-in bus library (stubs/): answers the password exchange that the first call on a @Secure
 * interface between two peers runs. Count starts at 1 and grows with each try.
 */
public interface AuthListener {
	boolean requested(String mechanism, String authPeer, int count, String userName, AuthRequest[] requests);

	void completed(String mechanism, String authPeer, boolean authenticated);

	abstract class AuthRequest {
	}

	class PasswordRequest extends AuthRequest {
		private char[] password;

		public void setPassword(char[] password) {
			this.password = password;
		}

		char[] getPassword() {
			return password;
		}
	}
}
