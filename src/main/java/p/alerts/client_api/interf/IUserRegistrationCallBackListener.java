package p.alerts.client_api.interf;

/**
 * After a successful registration the server sends one code by email and one by SMS; both go to
 * performConfirmUserRegistration.
 */
public interface IUserRegistrationCallBackListener {

	public void registrationSuccessful();

	public void registrationFailed(String reason);
}
