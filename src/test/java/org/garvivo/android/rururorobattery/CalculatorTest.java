/*
 * Drives the Calculator activity by clicking its buttons and checks the display text. press maps
 * each character to a button id, clicks them in order and returns the display after the last
 * click. State carries over between press calls within one test, because they share the same
 * activity.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import org.garvivo.android.rururorobattery.calc.Calculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * JUnit makes a new test instance per test, so each test gets a freshly built calculator.
     */
    private final Activity a = Robolectric.buildActivity(Calculator.class).setup().get();
    private static final int[] DIGITS = {R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
            R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9};

    private String press(String keys) {
        for (char c : keys.toCharArray()) {
            // Any character that is not a digit or one of + - x / = (for example 'C') falls
            // through to the Clear button.
            int id = Character.isDigit(c) ? DIGITS[c - '0'] : c == '+' ? R.id.ButtonPlus : c == '-' ? R.id.ButtonMinus
                    : c == 'x' ? R.id.ButtonTimes : c == '/' ? R.id.ButtonDivide : c == '=' ? R.id.ButtonEquals : R.id.ButtonClear;
            a.findViewById(id).performClick();
        }
        return ((TextView) a.findViewById(R.id.TextDisplay)).getText().toString();
    }

    @Test
    public void operationsAndLeftToRightChaining() {
        assertEquals("15", press("12+3="));
        assertEquals("5", press("C9-4="));
        assertEquals("42", press("C6x7="));
        // 7/2 shows "3.5" while 6/3 shows "2", so whole results are displayed without a decimal
        // part.
        assertEquals("3.5", press("C7/2="));
        assertEquals("2", press("C6/3="));
        // Evaluation is left to right without precedence: 1+2 gives 3, then ×3 gives 9, not 7.
        assertEquals("9", press("C1+2x3="));
    }

    @Test
    public void clearAndDivisionByZero() {
        assertEquals("0", press("12+3C"));
        assertEquals("4", press("4="));
        // Dividing by zero shows the calc_error string. Typing 5 afterwards starts a fresh entry,
        // and +1= builds on it to give 6.
        assertEquals(a.getString(R.string.calc_error), press("8/0="));
        assertEquals("5", press("5"));
        assertEquals("6", press("+1="));
    }
}
