package app.abo.card;

import ch.dravitor.mobile.android.App;

import app.season.SeasonTicketCalendar;
import app.season.TicketDateCalculator;
import app.ui.base.Presenter;
import order.flow.OrderFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TorraBexPresenter extends Presenter<TorraBexContract> {

    public final Logger logger;

    public SeasonTicketCalendar cardRepository;
    public TicketDateCalculator ticketService;

    public OrderFlow purchaseFlow;

    /**
     * All dependencies are taken from the App component at construction, so the component must
     * exist before any TorraBexFragment is created.
     */
    public TorraBexPresenter() {
        this.logger = LoggerFactory.getLogger("TorraBexPresenter");
        this.cardRepository = App.getComponent().getRenewTicketUtilityService();
        this.ticketService = App.getComponent().getBuyTicketUtilityService();
        this.purchaseFlow = App.getComponent().getBuySeasonTicketManager();
    }
}
