/*
 * Part of the stand-in API server (see ApiServer): the server with all its parts.
 */
package apistub;

import java.io.IOException;

/**
 * Starts the stand-in API server with every part it serves, and points the app at it.
 */
public final class ApiStub implements AutoCloseable {

    /**
     * Already started and installed as the app's base URL before any part registers its routes.
     */
    public final ApiServer server;
    public final Accounts accounts;
    public final Orders orders;
    public final Claims claims;
    public final Loyalty loyalty;
    public final Rewards rewards;
    public final Campaigns campaigns;
    public final Payments payments;
    public final PaymentTokens paymentTokens;
    public final Apps apps;
    public final Tickets tickets;
    public final Profiles profiles;
    public final Receipts receipts;
    public final GiftCards giftCards;
    public final OrderAhead orderAhead;
    public final Locations locations;
    public final PaymentSetup paymentSetup;
    public final Assimilation assimilation;
    public final OnlineOrdering onlineOrdering;
    public final Devices devices;

    /**
     * Each part is built after the parts it is handed, so this order matters: orders needs
     * accounts, loyalty needs orders and claims, and orderAhead needs locations. ApiServer.route
     * puts each new route first, so when two parts match the same method and path, the part built
     * later wins.
     */
    public ApiStub() throws IOException {
        // install runs before any route exists, so a request arriving meanwhile gets the 404 for
        // an unrouted path.
        server = new ApiServer().install();
        accounts = new Accounts(server);
        orders = new Orders(server, accounts);
        claims = new Claims();
        loyalty = new Loyalty(server, accounts, orders, claims);
        rewards = new Rewards(server, accounts, orders, claims, loyalty);
        campaigns = new Campaigns(server, accounts, claims);
        payments = new Payments(server, accounts);
        paymentTokens = new PaymentTokens(server, accounts, payments);
        apps = new Apps(server, accounts);
        tickets = new Tickets(server, accounts);
        profiles = new Profiles(server, accounts);
        receipts = new Receipts(server, accounts, orders);
        giftCards = new GiftCards(server, accounts, payments);
        locations = new Locations(server, accounts, loyalty);
        orderAhead = new OrderAhead(server, accounts, locations);
        paymentSetup = new PaymentSetup(server, accounts, payments);
        assimilation = new Assimilation(server, accounts, campaigns, claims);
        onlineOrdering = new OnlineOrdering(server, accounts, apps);
        devices = new Devices(server, accounts);
    }

    @Override
    public void close() {
        // Stops the HTTP server with a zero delay, so it does not wait for exchanges in progress;
        // the base-URL system property set by install stays set.
        server.close();
    }
}
