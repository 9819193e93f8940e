/*
 * Pairs an entered card number with the card format detected for it and works out its validation
 * state lazily. Length, Luhn, overall validity and the hint resource are each computed on first
 * read and then cached; number and cardType never change after construction, so the cached results
 * stay correct. A number is valid only with a single detected card type, a length equal to that
 * type's numberLength and a passing Luhn checksum.
 */
package app.creditcard.flow;

import ch.datatrans.payment.R;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CardNumber {

  public static final Companion Companion = new Companion();

  /**
   * Shared placeholder with an empty number; its Luhn check is false because an empty string does
   * not parse as a Long.
   */
  public static final CardNumber EMPTY = new CardNumber("", new CardNumberFormat(CollectionsKt.emptyList()));

  public final CardNumberFormat cardType;

  /**
   * This field is set before the constructor assigns number, but the lambda reads number only when
   * first evaluated, so it sees the assigned value.
   */
  public final Lazy isLengthValid = LazyKt.lazy(new LengthCheck());

  public final Lazy isLuhnValid;

  public final String number;

  public final Lazy numberHint;

  public final Lazy validState;

  final class LengthCheck extends Lambda<Boolean> implements Function0<Boolean> {

    LengthCheck() {
      super(0);
    }

    @Override
    public Boolean invoke() {
      return CardNumber.this.number.length() == CardNumber.this.cardType.numberLength;
    }
  }
  final class emptyCheck extends Lambda<Boolean> implements Function0<Boolean> {

    emptyCheck() {
      super(0);
    }

    @Override
    public Boolean invoke() {
      return CardNumber.this.number.length() == 0;
    }
  }
  final class ValidCheck extends Lambda<Boolean> implements Function0<Boolean> {

    ValidCheck() {
      super(0);
    }

    @Override
    public Boolean invoke() {
      return CardNumber.this.cardType.isSingleCard && ((Boolean) CardNumber.this.isLengthValid.getValue()).booleanValue() && ((Boolean) CardNumber.this.isLuhnValid.getValue()).booleanValue();
    }
  }
  final class HintCheck extends Lambda<Integer> implements Function0<Integer> {

    HintCheck() {
      super(0);
    }

    @Override
    public Integer invoke() {
      // With a single card type and a matching length, isValid can only be false because the Luhn
      // check failed, so the incorrect-number hint replaces the card type's own hint.
      return CardNumber.this.cardType.isSingleCard && ((Boolean) CardNumber.this.isLengthValid.getValue()).booleanValue() && !CardNumber.this.isValid()
          ? Integer.valueOf(R.string.incorrect_number_hint) : CardNumber.this.cardType.hintResId;
    }
  }
  // Luhn checksum over the digits, starting from the rightmost one
  final class LuhnCheck extends Lambda<Boolean> implements Function0<Boolean> {

    LuhnCheck() {
      super(0);
    }

    @Override
    public Boolean invoke() {
      // A number that does not parse as a Long is invalid without summing.
      Long parsed = StringsKt.toLongOrNull(CardNumber.this.number);
      boolean valid = true;

      // Digit strings too long to fit in a Long also fail to parse and end up invalid.
      if (parsed != null) {
        String str = CardNumber.this.number;
        ArrayList arrayList = new ArrayList(str.length());

        for (int index = 0; index < str.length(); index++) {
          arrayList.add(Integer.valueOf(Integer.parseInt(String.valueOf(str.charAt(index)))));
        }

        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        Iterable reversedDigits;
        if (arrayList.size() <= 1) {
          reversedDigits = CollectionsKt.toList(arrayList);
        } else {
          List mutableDigits = CollectionsKt.toMutableList(arrayList);
          Intrinsics.checkNotNullParameter(mutableDigits, "<this>");
          Collections.reverse(mutableDigits);
          reversedDigits = mutableDigits;
        }

        int sum = 0;
        int position = 0;

        for (Object digit : reversedDigits) {
          int nextPosition = position + 1;

          // Position only becomes negative if the int counter overflows, and iteration then stops
          // with an exception.
          if (position < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
          }

          int value = ((Number) digit).intValue();

          // Every second digit from the right is doubled and reduced mod 9, which equals the sum
          // of the product's digits: 7 gives 14, and 14 % 9 = 5 = 1 + 4. A 9 would give 18 % 9 =
          // 0, so it stays 9. For "18", reversed to 8, 1, the sum is 8 + 2 = 10, which passes.
          if (position % 2 != 0) {
            if (value != 9) {
              value = value * 2 % 9;
            } else {
              value = 9;
            }
          }

          sum += value;
          position = nextPosition;
        }

        if (sum % 10 != 0) {
          valid = false;
        }
      } else {
        valid = false;
      }

      return valid;
    }
  }

  public CardNumber(String number, CardNumberFormat cardType) {
    Intrinsics.checkNotNullParameter(number, "number");
    Intrinsics.checkNotNullParameter(cardType, "cardType");
    this.number = number;
    this.cardType = cardType;
    LazyKt.lazy(new emptyCheck());
    this.isLuhnValid = LazyKt.lazy(new LuhnCheck());
    this.validState = LazyKt.lazy(new ValidCheck());
    this.numberHint = LazyKt.lazy(new HintCheck());
  }

  public final boolean isValid() {
    return ((Boolean) this.validState.getValue()).booleanValue();
  }

  public static final class Companion {
  }
}
