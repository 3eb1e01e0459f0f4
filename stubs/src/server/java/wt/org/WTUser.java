// Stand-in for the application server's user (a row of table WTUSER).
package wt.org;

public class WTUser extends WTPrincipal {
    private static final long serialVersionUID = 1L;
    private final String fullName;
    private final String eMail;
    String organization;

    public WTUser(String name, String fullName, String eMail) {
        super(name);
        this.fullName = fullName;
        this.eMail = eMail;
    }

    public String getFullName() {
        return fullName == null ? getName() : fullName;
    }

    public String getEMail() {
        return eMail;
    }
}
