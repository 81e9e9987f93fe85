package com.obbenor.webchannel.profile.user;

/**
 * The user's general information page; its code is not part of this program. GetAddress and GetPayment log
 * under its name.
 */
public class UserGeneralInfo {
}
