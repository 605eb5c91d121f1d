/*
 * Turns numeric error codes into localized messages taken from string resources, using the context
 * held by LoginState. Some codes have named constants and others appear as literals in the switch;
 * both are matched the same way. Any code without a case gets a generic message with the number
 * formatted into it.
 */
package com.sylavik.games.sdk.support;

import com.sylavik.games.sdk.R;

public class ErrorMessages {
    /**
     * The low codes 100 and 102 are kept apart from the five-digit codes used in the rest of the
     * switch.
     */
    public static final int HTTP_JSON_EXCEPTION = 100;
    public static final int HTTP_EXCEPTION = 102;

    public static final int ERR_10000 = 10000;

    public static final int ERR_10500 = 10500;
    public static final int ERR_20004 = 20004;
    public static final int ERR_20005 = 20005;

    public static final int ERR_30007 = 30007;

    /**
     * Resolves through the context from LoginState, so the text follows that context's current
     * locale.
     */
    public static String getLocalizedString(int resId) {
        return LoginState.getContext().getString(resId);
    }

    public static String getErrorMessage(int errorCode) {
        // Codes are grouped into 10xxx, 20xxx and 30xxx ranges, plus 99999. Gaps such as 20015 to
        // 20019, 20029 or 30005 fall through to the default message.
        switch (errorCode) {
            case HTTP_JSON_EXCEPTION:
                return getLocalizedString(R.string.ujoy_string_http_json_exception);
            case HTTP_EXCEPTION:
                return getLocalizedString(R.string.ujoy_string_http_exception);
            // Literal and constant labels share one switch. Adding a constant for a code that is
            // already listed as a literal, and using it as a second case, would be a compile error
            // for a duplicate label.
            case 10002:
                return getLocalizedString(R.string.ujoy_string_err_10002);
            case ERR_10500:
                return getLocalizedString(R.string.ujoy_string_err_10500);
            case ERR_30007:
                return getLocalizedString(R.string.ujoy_string_err_30007);
            case 10499:
                return getLocalizedString(R.string.ujoy_string_err_10499);
            case 20000:
                return getLocalizedString(R.string.ujoy_string_err_20000);
            case 20001:
                return getLocalizedString(R.string.ujoy_string_err_20001);
            case 20002:
                return getLocalizedString(R.string.ujoy_string_err_20002);
            case 20003:
                return getLocalizedString(R.string.ujoy_string_err_20003);
            case ERR_20004:
                return getLocalizedString(R.string.ujoy_string_err_20004);
            case ERR_20005:
                return getLocalizedString(R.string.ujoy_string_err_20005);
            case 20006:
                return getLocalizedString(R.string.ujoy_string_err_20006);
            case 20007:
                return getLocalizedString(R.string.ujoy_string_err_20007);
            case 20008:
                return getLocalizedString(R.string.ujoy_string_err_20008);
            case 20009:
                return getLocalizedString(R.string.ujoy_string_err_20009);
            case 20010:
                return getLocalizedString(R.string.ujoy_string_err_20010);
            case 20011:
                return getLocalizedString(R.string.ujoy_string_err_20011);
            case 20012:
                return getLocalizedString(R.string.ujoy_string_err_20012);
            case 20013:
                return getLocalizedString(R.string.ujoy_string_err_20013);
            case 20014:
                return getLocalizedString(R.string.ujoy_string_err_20014);
            case 20020:
                return getLocalizedString(R.string.ujoy_string_err_20020);
            case 20021:
                return getLocalizedString(R.string.ujoy_string_err_20021);
            case 20022:
                return getLocalizedString(R.string.ujoy_string_err_20022);
            case 20023:
                return getLocalizedString(R.string.ujoy_string_err_20023);
            case 20024:
                return getLocalizedString(R.string.ujoy_string_err_20024);
            case 20025:
                return getLocalizedString(R.string.ujoy_string_err_20025);
            case 20026:
                return getLocalizedString(R.string.ujoy_string_err_20026);
            case 20027:
                return getLocalizedString(R.string.ujoy_string_err_20027);
            case 20028:
                return getLocalizedString(R.string.ujoy_string_err_20028);
            case 20030:
                return getLocalizedString(R.string.ujoy_string_err_20030);
            case 20031:
                return getLocalizedString(R.string.ujoy_string_err_20031);
            case 30002:
                return getLocalizedString(R.string.ujoy_string_err_30002);
            case 30003:
                return getLocalizedString(R.string.ujoy_string_err_30003);
            case 30004:
                return getLocalizedString(R.string.ujoy_string_err_30004);
            case 30010:
                return getLocalizedString(R.string.ujoy_string_err_30010);
            case 30011:
                return getLocalizedString(R.string.ujoy_string_err_30011);
            case 30014:
                return getLocalizedString(R.string.ujoy_string_err_30014);
            case 99999:
                return getLocalizedString(R.string.ujoy_string_err_99999);
            default:
                // For example, code 20015 yields the unknown-error template with 20015 inserted.
                // String.format uses the default locale, and if the template has no placeholder
                // the extra argument is simply ignored.
                return String.format(getLocalizedString(R.string.ujoy_string_unknown_err), errorCode);
        }
    }
}
