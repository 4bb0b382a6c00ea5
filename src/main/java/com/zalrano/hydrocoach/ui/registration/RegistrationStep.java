package com.zalrano.hydrocoach.ui.registration;

/**
 * Interface for all steps of {@link RegistrationActivity}.
 */
public interface RegistrationStep {
    void toProfile(String tag, ProfileModel model);

    void skipRegistration();

    void saveIfValid();

    boolean goNext();
}
