// Stand-in for the application server's top (site) container.
package wt.inf.container;

public class ExchangeContainer extends WTContainer {
    private static final long serialVersionUID = 1L;

    public ExchangeContainer() {
        super("Site");
    }
}
