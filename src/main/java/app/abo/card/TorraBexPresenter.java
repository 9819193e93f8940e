package app.abo.card;

import ch.dravitor.mobile.android.App;

import app.season.SeasonTicketCalendar;
import app.season.TicketDateCalculator;
import app.ui.base.Presenter;
import order.flow.OrderFlow;

import n.e.b_2;
import n.e.c_2;

public class TorraBexPresenter extends Presenter<TorraBexContract> {

    public final b_2 logger;

    public SeasonTicketCalendar cardRepository;
    public TicketDateCalculator ticketService;

    public OrderFlow purchaseFlow;

    /**
     * All dependencies are taken from the App component at construction, so the component must
     * exist before any TorraBexFragment is created.
     */
    public TorraBexPresenter() {
        this.logger = c_2.d("TorraBexPresenter");
        this.cardRepository = App.getComponent().seasonTicketCalendar();
        this.ticketService = App.getComponent().ticketDateCalculator();
        this.purchaseFlow = App.getComponent().orderFlow();
    }
}
