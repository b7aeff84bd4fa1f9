package t3.common.licensing.client;

/**
 * The contact details sent to the license portal with a license activation.
 */
public class LicenseRequest {

    private final String phoneNumber;
    private final String firstName;
    private final String lastName;

    /**
     * The values are stored as given; none is checked, so any may be null or empty.
     */
    public LicenseRequest(String phoneNumber, String firstName, String lastName) {
        this.phoneNumber = phoneNumber;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
