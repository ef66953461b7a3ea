/**
 * Stand-in for the outside payment service, which this build does not have: it answers every
 * payment request with unpaid.
 */
public class BillingService {

    // The service that payments are asked of. Only test code puts another one here.
    static BillingService service = new BillingService();

    // True means paid. The stand-in answers unpaid, always.
    boolean requestPayment(int item) {
        return false;
    }
}
