/*
 * Robolectric tests that drive the account screens as a user would. Each test opens Registro from
 * the home menu, types into fields and clicks. It then lets the app's request run until its
 * progress dialog closes, and reads the toast, the visible frame or the dialog shown. The helpers
 * share Robolectric's static shadows, so each click first resets the toast record. Logins use
 * accounts the backend already knows, and newProcess restarts the app to check what the stored
 * login keeps.
 */
package cl.fusiona.toyota;

import static cl.fusiona.toyota.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cl.fusiona.toyota.facade.UserLoginFacade;
import cl.fusiona.toyota.utilities.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The account: login, stored login, logout, password recovery, sign-up, password change, profile edit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * What the logged-in frame shows for 12345678-5 with clave123: the RUT formatted with dots and
	 * a dash, and the gender as a word.
	 */
	private static final List<String> JUAN = Arrays.asList("Juan Pérez", "12.345.678-5", "Masculino",
			"juan.perez@example.cl");

	/** From the app's start, the Registro entry of the home menu. */
	private static RegistroActivity registro() throws Exception {
		ListView list = (ListView) home().findViewById(R.id.homeMenuListView);
		// Makes the list build its rows, so getChildAt has a view to click.
		shadowOf(list).populateItems();
		int last = list.getAdapter().getCount() - 1;
		// The Registro entry is the menu's last item; its position doubles as the item id.
		list.performItemClick(list.getChildAt(last), last, last);
		return next(RegistroActivity.class);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Runs the app until the progress dialog of a request, if one was started, is gone. */
	private static void awaitReply() {
		// Returns as soon as the latest dialog is not a progress dialog or is closed. With no
		// request started, it returns at once, unless an older progress dialog is still showing.
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	/** Clicks, waits for the request the click may start, and gives the toast shown (null for none). */
	private static String press(Activity screen, int id) {
		// Without the reset, a toast from an earlier step would be read as this click's; after it,
		// getTextOfLatestToast gives null when the click showed none.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		awaitReply();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String login(RegistroActivity registro, String rut, String pass) {
		type(registro, R.id.rutEditText, rut);
		type(registro, R.id.passEditText, pass);
		return press(registro, R.id.accederButton);
	}

	/** Name, RUT, gender and email on the logged-in frame (which must be the one showing). */
	private static List<String> account(RegistroActivity registro) {
		// Fails fast if the login did not switch frames, so stale text on a hidden frame is never
		// taken as the account.
		assertEquals(View.GONE, registro.findViewById(R.id.frameUserAccess).getVisibility());
		assertEquals(View.VISIBLE, registro.findViewById(R.id.frameUserLogged).getVisibility());
		int[] ids = { R.id.nombreButton, R.id.rutButton, R.id.genderButton, R.id.emailButton };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			shown[i] = ((TextView) registro.findViewById(ids[i])).getText().toString();
		return Arrays.asList(shown);
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return next(screen);
	}

	/** The dialog showing now: checks its message and taps its OK button. */
	private static void confirm(int message) {
		// Takes the dialog opened last, and idles after the OK click so the dismissal and what
		// follows it, such as finishing the screen, have run before the next assertion.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app().getString(message), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginTellsWhatIsWrongOrShowsTheAccount() throws Exception {
		RegistroActivity registro = registro();
		// Empty fields are reported before RUT validity, so an empty RUT gives the fill message,
		// not the invalid-RUT one.
		assertEquals("Para acceder debe llenar todos los datos", login(registro, "", "clave123"));
		assertEquals("Para acceder debe llenar todos los datos", login(registro, "12345678-5", ""));
		// Under the standard RUT mod-11 rule, 12345678 has check digit 5: weights 2..7 applied
		// from the right sum to 138, 138 mod 11 = 6, and 11 − 6 = 5. Here 4 is refused locally.
		assertEquals("El rut ingresado no es válido", login(registro, "12345678-4", "clave123"));
		// A well-formed RUT with a wrong password reaches the backend, whose reason follows the
		// app's prefix.
		assertEquals("Problemas con el registro: Usuario o contraseña no válidos",
				login(registro, "12345678-5", "clave12"));
		assertEquals(View.VISIBLE, registro.findViewById(R.id.frameUserAccess).getVisibility());
		// The same RUT typed without a dash is accepted.
		assertEquals("Registro existoso", login(registro, "123456785", "clave123"));
		assertEquals(JUAN, account(registro));
	}

	@Test
	public void storedLoginOpensRegistroOnTheAccountAfterARestart() throws Exception {
		assertEquals("Registro existoso", login(registro(), "12345678-5", "clave123"));
		newProcess();
		// No typing after the restart: Registro opens straight on the account from the stored
		// login.
		assertEquals(JUAN, account(registro()));
	}

	@Test
	public void logoutClearsTheStoredUserAndShowsTheEmptyLogin() throws Exception {
		RegistroActivity registro = registro();
		login(registro, "12345678-5", "clave123");
		press(registro, R.id.cerrarSesionButton);
		assertEquals(View.VISIBLE, registro.findViewById(R.id.frameUserAccess).getVisibility());
		assertEquals(View.GONE, registro.findViewById(R.id.frameUserLogged).getVisibility());
		assertEquals("", ((EditText) registro.findViewById(R.id.rutEditText)).getText().toString());
		assertEquals("", ((EditText) registro.findViewById(R.id.passEditText)).getText().toString());
		assertFalse(UserLoginFacade.isLogin(app()));
		// Logout empties the whole "UserData" preferences file, not only the password.
		assertTrue(app().getSharedPreferences("UserData", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	/** Types the RUT into the recovery dialog and asks; gives the toast shown (null for none). */
	private static String recover(RegistroActivity registro, String rut) {
		registro.findViewById(R.id.recuperarClaveButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ingrese su rut:", shadowOf(ask).getMessage().toString());
		((EditText) shadowOf(ask).getView()).setText(rut);
		ShadowToast.reset();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitReply();
		// The dialog closes whatever the outcome, including when nothing is sent.
		assertFalse(ask.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordRecoverySendsForAKnownRutOnly() throws Exception {
		RegistroActivity registro = registro();
		// A five-character RUT is dropped with no toast and no request. Six digits already reach
		// the backend, which answers that no user matches.
		assertNull(recover(registro, "12345"));
		assertFalse("nothing is sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("Problemas con el envío de la contraseña: No se encontró usuario", recover(registro, "123456"));
		assertFalse(registro.isFinishing());
		assertEquals("Se ha enviado exitosamente la contraseña a su correo", recover(registro, "12345678-5"));
		// Only a successful recovery finishes Registro.
		assertTrue(registro.isFinishing());
	}

	@Test
	public void signUpChecksTheFormCreatesTheAccountAndRefusesItsRutAgain() throws Exception {
		RegistroActivity registro = registro();
		RegistrarUsuarioActivity form = open(registro, R.id.registrarseButton, RegistrarUsuarioActivity.class);
		type(form, R.id.rutEditText, "11111111-1");
		type(form, R.id.nombreEditText, "Ana");
		type(form, R.id.apellidoEditText, "Rojas");
		type(form, R.id.emailEditText, "ana.rojas@example.cl");
		type(form, R.id.contrasenaEditText, "clave789");
		type(form, R.id.repetirContrasenaEditText, "clave789");
		String fill = "Para registrarse debe llenar todos los datos";
		// A missing gender counts as an incomplete form. The checks run in order: fields filled,
		// RUT, email, then matching passwords.
		assertEquals("no gender", fill, press(form, R.id.registrarseButtonNew));
		form.findViewById(R.id.mujerRadioButton).performClick();
		type(form, R.id.apellidoEditText, "");
		assertEquals(fill, press(form, R.id.registrarseButtonNew));
		type(form, R.id.apellidoEditText, "Rojas");
		// 11111111 has check digit 1 (weighted sum 32, 32 mod 11 = 10, 11 − 10 = 1), so 2 is
		// refused.
		type(form, R.id.rutEditText, "11111111-2");
		assertEquals("El rut ingresado no es válido", press(form, R.id.registrarseButtonNew));
		type(form, R.id.rutEditText, "111111111");
		// The dashless RUT passes, so this press fails on the email alone, which has no part after
		// the domain's dot.
		type(form, R.id.emailEditText, "ana.rojas@example");
		assertEquals("El email ingresado no es válido", press(form, R.id.registrarseButtonNew));
		type(form, R.id.emailEditText, "ana.rojas@example.cl");
		type(form, R.id.repetirContrasenaEditText, "clave78");
		assertEquals("Las contraseñas ingresadas no coinciden", press(form, R.id.registrarseButtonNew));
		type(form, R.id.repetirContrasenaEditText, "clave789");
		assertEquals("Registro existoso", press(form, R.id.registrarseButtonNew));
		assertTrue(form.isFinishing());

		// A second sign-up with the same RUT is refused by the backend, and the form stays open
		// for correction.
		form = open(registro, R.id.registrarseButton, RegistrarUsuarioActivity.class);
		type(form, R.id.rutEditText, "11111111-1");
		type(form, R.id.nombreEditText, "Otra");
		type(form, R.id.apellidoEditText, "Persona");
		type(form, R.id.emailEditText, "otra@example.cl");
		type(form, R.id.contrasenaEditText, "clave000");
		type(form, R.id.repetirContrasenaEditText, "clave000");
		form.findViewById(R.id.hombreRadioButton).performClick();
		assertEquals("Problemas con el registro: Rut ya existe", press(form, R.id.registrarseButtonNew));
		assertFalse(form.isFinishing());

		assertEquals("Registro existoso", login(registro, "11111111-1", "clave789"));
		// The shown name joins nombre and apellido with a space, and the mujer button yields
		// "Femenino".
		assertEquals(Arrays.asList("Ana Rojas", "11.111.111-1", "Femenino", "ana.rojas@example.cl"), account(registro));
	}

	private static String passwords(ChangePasswordActivity screen, String current, String fresh, String again) {
		type(screen, R.id.passwordEditText, current);
		type(screen, R.id.passwordNewEditText, fresh);
		type(screen, R.id.passwordRetryEditText, again);
		return press(screen, R.id.updatePasswordButton);
	}

	@Test
	public void passwordChangeNeedsTheCurrentOneAndTheNewOneLastsAfterARestart() throws Exception {
		RegistroActivity registro = registro();
		login(registro, "15678234-3", "clave456");
		ChangePasswordActivity change = open(registro, R.id.changePasswordButton, ChangePasswordActivity.class);
		assertEquals("María González", ((TextView) change.findViewById(R.id.nameText)).getText().toString());
		// Length is checked before the match, and both locally; only a wrong current password
		// needs the backend (next line).
		assertEquals(app().getString(R.string.password_min_length), passwords(change, "clave456", "abc", "abc"));
		assertEquals(app().getString(R.string.passwords_not_match), passwords(change, "clave456", "nueva99", "nueva98"));
		assertEquals("La contraseña no es válida", passwords(change, "clave999", "nueva99", "nueva99"));
		// Success shows no toast, only the confirmation dialog checked next.
		assertNull(passwords(change, "clave456", "nueva99", "nueva99"));
		confirm(R.string.password_updated);
		assertTrue(change.isFinishing());

		// The stored login keeps the new password: after a restart the profile edit, which sends it
		// as the current one, goes through.
		newProcess();
		registro = registro();
		// Saving the profile unchanged is enough, since the request carries the stored password.
		assertNull(press(open(registro, R.id.editInfoButton, ChangeUserInfoActivity.class), R.id.updateUserInfodButton));
		confirm(R.string.successful_update);

		press(registro, R.id.cerrarSesionButton);
		// The old password no longer works; only the new one logs in.
		assertEquals("Problemas con el registro: Usuario o contraseña no válidos",
				login(registro, "15678234-3", "clave456"));
		assertEquals("Registro existoso", login(registro, "15678234-3", "nueva99"));
	}

	@Test
	public void profileEditShowsTheNewDataOnRegistroAndKeepsThemAfterARestart() throws Exception {
		RegistroActivity registro = registro();
		login(registro, "12345678-5", "clave123");
		ChangeUserInfoActivity edit = open(registro, R.id.editInfoButton, ChangeUserInfoActivity.class);
		// The RUT appears formatted and read-only, while name and gender come prefilled from the
		// stored user.
		assertEquals("12.345.678-5", ((TextView) edit.findViewById(R.id.rutTextView)).getText().toString());
		assertEquals("Juan Pérez", ((EditText) edit.findViewById(R.id.nameEditText)).getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.genderMaleRadioButton)).isChecked());
		type(edit, R.id.emailEditText, "juan.soto@example");
		// The email is validated locally before any network check.
		assertEquals(app().getString(R.string.wrong_email), press(edit, R.id.updateUserInfodButton));

		type(edit, R.id.nameEditText, "Juana Soto");
		type(edit, R.id.emailEditText, "juana.soto@example.cl");
		edit.findViewById(R.id.genderFemaleRadioButton).performClick();
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app reports a communication problem instead of sending. The
		// saved NetworkInfo is put back so the next press goes through.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(app().getString(R.string.problemas_comunicacion), press(edit, R.id.updateUserInfodButton));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		assertNull(press(edit, R.id.updateUserInfodButton));
		confirm(R.string.successful_update);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The result is handed to Registro by hand so that its result handling runs and refreshes
		// the logged-in frame.
		shadowOf(registro).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		List<String> edited = Arrays.asList("Juana Soto", "12.345.678-5", "Femenino", "juana.soto@example.cl");
		assertEquals(edited, account(registro));

		newProcess();
		assertEquals(edited, account(registro()));
	}

	@Test
	public void rutCheckDigitKIsTakenInEitherCaseAndShownInUpperCase() {
		// 10000013 gives weighted sum 12, 12 mod 11 = 1 and 11 − 1 = 10, written K, so lower-case
		// k must be accepted too.
		assertTrue(Common.validarRut("10000013-k"));
		// A one-digit number works as well: 6 × 2 = 12 gives K again, and "1-9" follows from 1 × 2
		// = 2 and 11 − 2 = 9.
		assertTrue(Common.validarRut("6K"));
		assertFalse(Common.validarRut("10000013-0"));
		assertFalse(Common.validarRut("12345678-K"));
		assertTrue(Common.validarRut("1-9"));
		// Formatting groups the number in thousands with dots and upper-cases the check digit.
		assertEquals("10.000.013-K", Common.formatRut("10000013", "k"));
	}
}
