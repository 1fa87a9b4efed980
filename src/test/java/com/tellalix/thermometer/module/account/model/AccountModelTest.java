/*
 * Checks AccountModel's account calls against the ServerStandIn that ServerCalls.useStandIn
 * returns. value runs a call with the observer o and gives back what it delivers, and error gives
 * back the failure message. server.codeFor reads the code the server issued for a phone. Each test
 * instance draws its own phone number. Registration follows sendVerifyCode, and the reset path
 * runs sendResetCode, then loginByVerifyCode, then resetPassword.
 */
package com.tellalix.thermometer.module.account.model;

import static com.tellalix.thermometer.api.ServerCalls.error;
import static com.tellalix.thermometer.api.ServerCalls.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.server.ServerStandIn;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountModelTest {

    private final ServerStandIn server = ServerCalls.useStandIn();
    private final AccountModel model = AccountModel.getInstance();
    /**
     * 139 followed by the last eight digits of System.nanoTime, zero-padded. A remainder of 4321
     * gives 13900004321, an 11-digit number that usually differs between instances made at
     * different times.
     */
    private final String phone = String.format("139%08d", System.nanoTime() % 100000000);

    /**
     * Pairs alternating arguments in order, so ("a","1","b","2") gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException at the last key. A repeated key keeps its first
     * position but takes the later value.
     */
    private static LinkedHashMap<String, String> params(String... keysAndValues) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Both helpers use the instance phone and password secret1, so login only matches after
     * register has run in the same test.
     */
    private RegistLoginResultBean register(String code) {
        return value(o -> model.register(params("mobile_number", phone, "verify_code", code,
                "pass_word", "secret1"), null, o));
    }

    private RegistLoginResultBean login(String password) {
        return value(o -> model.login(params("mobile_number", phone, "pass_word", password), null, o));
    }

    @Test
    public void registeredPhoneLogsInAndWrongPasswordOrCodeIsRefused() {
        assertEquals("ok", value(o -> model.sendVerifyCode(params("mobile_number", phone), null, o)));
        String code = server.codeFor(phone);
        // The x prefix makes a code that cannot match the issued one, so this refusal is checked
        // before the real registration uses the same code.
        assertEquals("Wrong verification code", error(o -> model.register(params("mobile_number", phone,
                "verify_code", "x" + code, "pass_word", "secret1"), null, o)));
        RegistLoginResultBean registered = register(code);
        assertNotNull(registered.uid);

        // An equal uid shows that login finds the account created by register.
        assertEquals(registered.uid, login("secret1").uid);
        assertEquals("Wrong password", error(o -> model.login(params("mobile_number", phone,
                "pass_word", "secret2"), null, o)));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        value(o -> model.sendVerifyCode(params("mobile_number", phone), null, o));
        register(server.codeFor(phone));

        // loginByVerifyCode with the reset code yields the uid that resetPassword and
        // changePassword both take.
        value(o -> model.sendResetCode(params("mobile_number", phone), null, o));
        RegistLoginResultBean checked = value(o -> model.loginByVerifyCode(params("mobile_number", phone,
                "verify_code", server.codeFor(phone)), null, o));
        value(o -> model.resetPassword(params("UID", checked.uid, "new_pass_word", "secret3"), null, o));
        assertEquals(checked.uid, login("secret3").uid);
        // After the reset, secret1 is no longer the password, so changePassword refuses it as the
        // old one.
        assertEquals("The old password is wrong", error(o -> model.changePassword(params("UID", checked.uid,
                "old_pass_word", "secret1", "new_pass_word", "secret4"), null, o)));
        // 13000000000 is a number this test never registers.
        assertEquals("This phone number is not registered", error(o -> model.sendResetCode(
                params("mobile_number", "13000000000"), null, o)));
    }
}
