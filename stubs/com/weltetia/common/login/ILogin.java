/*
 * Stand-in for the host app's login callback com.weltetia.common.login.ILogin: told, with the
 * caller's tag, when the host's login page has logged a user in.
 */
package com.weltetia.common.login;

public interface ILogin {
    void onSuccess(String tag);
}
