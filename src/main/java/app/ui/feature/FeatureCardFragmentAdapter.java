/*
 * Feeds a view pager with card screens that are themselves fragments, one page per list entry, in
 * list order. The constructor first removes every fragment the given fragment manager already
 * holds, then keeps the list. Later, bindTicket pushes the ticket, the customer's photo data and
 * the validity states into the first card and asks the pager to refresh.
 */
package app.ui.feature;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;

import app.billing.model.SelectedPurchase;
import app.customer.model.CustomerRecord;
import view.card.BaseCardScreen;
import app.abo.card.TorraBexFragment;

import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureCardFragmentAdapter  extends FragmentStatePagerAdapter {

    public final Logger logger = LoggerFactory.getLogger("FeatureCardFragmentAdapter");

    public FragmentManager fragmentManager;
    public List<BaseCardScreen> cards;

    public FeatureCardFragmentAdapter(FragmentManager supportFragmentManager,
                                      List<BaseCardScreen> cards) {
        super(supportFragmentManager);
        // remove all fragments from the FragmentManager
        fragmentManager = supportFragmentManager;
        // Each leftover fragment is removed in its own transaction, and commit() only schedules
        // the removal, so it completes after the constructor returns.
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment: fragments) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
        this.cards = cards;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so the pager gets the same fragment object for a position
        // every time it asks.
        return cards.get(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    public void bindTicket(CustomerRecord ticketInfo, SelectedPurchase ticketCard,
                           EnumSet<TorraBexView.ValidityState> validity) {
        // The first card must be an TorraBexFragment. Another type throws ClassCastException, and
        // an empty list throws IndexOutOfBoundsException.
        TorraBexFragment fragment = (TorraBexFragment) cards.get(0);
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // The ticket goes into the argument bundle, which is created when the fragment has none,
        // and is also set on the field for direct use.
        args.putSerializable("ticket", ticketCard);
        fragment.setArguments(args);
        fragment.ticket = ticketCard;

        fragment.userPhotoPath = ticketInfo.note;
        fragment.photoStatus = ticketInfo.version;

        fragment.setValidity(validity);
        notifyDataSetChanged();
    }
}
