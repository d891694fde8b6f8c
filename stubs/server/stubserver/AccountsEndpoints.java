/*
 * Part of the backend replacement (see BackendServer): accounts. Login checks a kept user, serCode.htm issues an
 * SMS code per phone, setpwd.htm registers a user with that code, forgetPswd.htm changes a password with it.
 */
package stubserver;

import java.util.Map;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.reply;

final class AccountsEndpoints {

    private AccountsEndpoints() {
    }

    static void register(BackendServer s) {
        // login.htm {mobile, password, userType} -> UserResult. Codes as the login screens read them: 1 no such
        // user, 2 wrong password, 5 the merchant login (userType 6) of a user who is no merchant.
        s.on("login", call -> {
            Map<String, Object> u = call.store.userByName(call.get("mobile"));
            if (u == null) {
                return fail(1, "用户名不存在");
            }
            if (!String.valueOf(u.get("password")).equals(call.get("password"))) {
                return fail(2, "用户名或密码错误");
            }
            if (call.getInt("userType", 1) == 6 && !Integer.valueOf(6).equals(u.get("tourUserType"))) {
                return fail(5, "非授权登陆用户");
            }
            return ok(Store.publicUser(u));
        });

        // serCode.htm {mobile} -> VerifyResult: a new random 6-digit code for the phone, kept for setpwd/forgetPswd
        // and sent back as data (the app reads it from there).
        s.on("serCode", call -> {
            String mobile = call.get("mobile");
            if (mobile == null || !mobile.matches("\\d{11}")) {
                return fail(1, "请输入正确的手机号");
            }
            String code = String.format("%06d", call.store.random.nextInt(1000000));
            call.store.smsCodes.put(mobile, code);
            return ok(code);
        });

        // setpwd.htm {mobile, verifynumber, password, inviteID, userType} -> UserResult with the new user.
        s.on("setpwd", call -> {
            String mobile = call.get("mobile");
            Map<String, Object> error = checkCode(call);
            if (error != null) {
                return error;
            }
            if (call.store.userByName(mobile) != null) {
                return fail(2, "该手机号已注册");
            }
            Map<String, Object> u = call.store.addUser(mobile, call.get("password"), call.getInt("userType", 1));
            u.put("inviteID", call.get("inviteID") == null ? "" : call.get("inviteID"));
            call.store.smsCodes.remove(mobile);
            return ok(Store.publicUser(u));
        });

        // forgetPswd.htm {mobile, verifynumber, password} -> MyResult; the app shows msg.
        s.on("forgetPswd", call -> {
            String mobile = call.get("mobile");
            Map<String, Object> error = checkCode(call);
            if (error != null) {
                return error;
            }
            Map<String, Object> u = call.store.userByName(mobile);
            if (u == null) {
                return fail(2, "该手机号未注册");
            }
            u.put("password", call.get("password"));
            call.store.smsCodes.remove(mobile);
            return reply(0, "密码修改成功", null);
        });
    }

    /** The code sent for the phone must be the one given, and a password at least 6 long; null when all is right. */
    private static Map<String, Object> checkCode(BackendServer.Call call) {
        String code = call.store.smsCodes.get(call.get("mobile"));
        if (code == null || !code.equals(call.get("verifynumber"))) {
            return fail(1, "验证码错误");
        }
        String password = call.get("password");
        if (password == null || password.length() < 6) {
            return fail(3, "密码长度必须大于6位数");
        }
        return null;
    }
}
