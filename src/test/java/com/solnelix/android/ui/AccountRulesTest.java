/*
 * Checks the log-in and registration forms in Robolectric. Each form is filled in, its button is
 * pressed, and the test reads the error set on the first bad field, or a toast. A field that fails
 * its check must stop the form before any server call. A form that passes its checks reaches the
 * server, and the server's answer lands back on a field. One test calls AppService directly to
 * prove a password reaches the server unchanged, and another confirms that a refused registration
 * stores no user.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.R;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.view.TitleEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The field checks of the log-in and registration forms: a bad field stops the form before anything is sent. */
public class AccountRulesTest extends ServerTestBase {

    private static TitleEditText field(Activity activity, int id) {
        return (TitleEditText) activity.findViewById(id);
    }

    /**
     * Returns null when the field's inner EditText has no error set, so the caller can tell that
     * the field passed its check.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = field(activity, id).getmEditText().getError();
        return error == null ? null : error.toString();
    }

    /**
     * Builds a new log-in screen on each call, so no error is left over from an earlier attempt.
     * It returns the username error first and looks at the password only when the username passed,
     * which matches the order the form checks them in. It returns null when both fields pass.
     */
    private static String logIn(String username, String password) {
        AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
        field(login, R.id.username).setText(username);
        field(login, R.id.password).setText(password);
        login.login(null);
        String usernameError = error(login, R.id.username);
        return usernameError != null ? "username: " + usernameError
                : error(login, R.id.password) != null ? "password: " + error(login, R.id.password) : null;
    }

    @Test
    public void logInChecksUsernameThenPassword() {
        // The activity is built without setup only to read a string resource; it is never shown.
        String badName = "username: " + Robolectric.buildActivity(AcountLogin.class).get().getString(R.string.username_validate);
        // A three-letter name and a name with a space and '!' both fail the username rule, even
        // though the password is acceptable.
        assertEquals(badName, logIn("abc", "secret_1"));
        assertEquals(badName, logIn("bad name!", "secret_1"));
        // A well-formed name with a five-character password gets past the username check and is
        // stopped at the password.
        assertEquals("password: " + Robolectric.buildActivity(AcountLogin.class).get().getString(R.string.password_validate),
                logIn("alice@mail.example", "12345"));
        // Both fields pass the checks, so the request reaches the server. The server knows no such
        // user, and its refusal is shown as an error on the username field.
        AcountLogin valid = Robolectric.buildActivity(AcountLogin.class).setup().get();
        field(valid, R.id.username).setText("nobody@mail.example");
        field(valid, R.id.password).setText("secret_1");
        valid.login(null);
        // The error is only set after the server answers on another thread, so the test waits for
        // it instead of reading it at once.
        waitUntil("the server's answer", () -> error(valid, R.id.username) != null);
        assertEquals(valid.getString(R.string.yonghuweizhuce), error(valid, R.id.username));
    }

    private static MustCompleteActivity stepOne(String email, String password, String repeat) {
        MustCompleteActivity register = Robolectric.buildActivity(MustCompleteActivity.class).setup().get();
        field(register, R.id.email).setText(email);
        field(register, R.id.password).setText(password);
        field(register, R.id.repassword).setText(repeat);
        register.findViewById(R.id.next).performClick();
        // Step one still being visible proves the form did not move on to the next step.
        assertEquals(View.VISIBLE, register.findViewById(R.id.step1).getVisibility());
        return register;
    }

    @Test
    public void registrationChecksEmailPasswordAndRepeat() {
        // The expected error text is compared exactly as the email field sets it.
        assertEquals("xxx@xxx.xxx?", error(stepOne("bob.mail.example", "secret_2", "secret_2"), R.id.email));
        MustCompleteActivity shortPassword = stepOne("bob@mail.example", "abc12", "abc12");
        assertEquals(shortPassword.getString(R.string.password_validate), error(shortPassword, R.id.password));
        MustCompleteActivity notSame = stepOne("bob@mail.example", "secret_2", "secret_3");
        assertEquals(notSame.getString(R.string.password_notsame), error(notSame, R.id.repassword));
    }

    @Test
    public void logInSendsThePasswordAsItIs() {
        // The user is stored under the store's lock, as every access to the store in these tests
        // is.
        synchronized (server().getStore()) {
            JSONObject user = server().getStore().newUser();
            user.put("username", "plus_user");
            user.put("password", "secret+1");
        }
        // Index 0 is set when the call finishes and index 1 holds the result's success flag;
        // arrays let the anonymous callback write to them.
        boolean[] answer = {false, false};
        // The form is skipped and AppService is called directly. Success shows that the server
        // matched "secret+1" unchanged, with the '+' included.
        AppService.getInstance(RuntimeEnvironment.getApplication()).login("plus_user", "secret+1", new ServiceFinished<UserResult>() {
            @Override
            public void onFinished() {
                answer[0] = true;
            }

            @Override
            public void onSuccess(UserResult object) {
                super.onSuccess(object);
                answer[1] = object.isSuccess();
            }
        }, RuntimeEnvironment.getApplication());
        // onFinished may run before or after onSuccess is observed, so the test waits on the
        // finished flag and only then reads the success flag.
        waitUntil("the server's answer", () -> answer[0]);
        assertTrue(answer[1]);
    }

    @Test
    public void aShownPasswordStaysAText() {
        AcountLogin login = Robolectric.buildActivity(AcountLogin.class).setup().get();
        ((CheckBox) login.findViewById(R.id.showpassword)).setChecked(true);
        // Only the class bits of the input type are compared, so flags such as the password
        // variation do not affect the check. A checked "show" box must leave the field a text
        // field.
        assertEquals(InputType.TYPE_CLASS_TEXT, field(login, R.id.password).getmEditText().getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void aTypeOfTheOtherGenderIsNotSent() {
        // Fills in step one and the profile, picks a gender and a type, and then switches the
        // gender. The type chosen for the first gender no longer fits, so submit must refuse it.
        MustCompleteActivity register = Robolectric.buildActivity(MustCompleteActivity.class).setup().get();
        field(register, R.id.email).setText("dan@mail.example");
        field(register, R.id.password).setText("secret_5");
        field(register, R.id.repassword).setText("secret_5");
        register.findViewById(R.id.randomIcon).performClick();
        field(register, R.id.nickname).setText("Dan");
        field(register, R.id.city).setText("Lyon");
        RadioGroup gender = (RadioGroup) register.findViewById(R.id.gender);
        gender.check(R.id.boy);
        ((RadioButton) ((RadioGroup) register.findViewById(R.id.rg)).getChildAt(0)).setChecked(true);
        gender.check(R.id.girl);
        register.submit(null);
        // The toast text is compared exactly as the screen shows it.
        assertEquals("T P H 1 0 0.5?", ShadowToast.getTextOfLatestToast());
        synchronized (server().getStore()) {
            // No user row exists after the refusal, which proves nothing reached the server.
            assertNull(server().getStore().userBy("username", "dan@mail.example"));
        }
    }
}
