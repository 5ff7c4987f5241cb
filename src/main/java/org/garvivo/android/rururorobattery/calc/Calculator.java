/*
 * Four-function calculator that works on three fields: the confirmed accumulator, a pending
 * operator and the digits being typed. Digits extend the input. An operator either moves the input
 * into the accumulator or applies the pending operator, and equals applies it as well. Results are
 * shown at each step, so 2 + 3 x 4 = gives 20, not 14.
 */
package org.garvivo.android.rururorobattery.calc;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import org.garvivo.android.rururorobattery.BaseActivity;
import org.garvivo.android.rururorobattery.R;

/**
 * Plain four-function calculator. Operators are applied left to right as they are entered.
 */
public class Calculator extends BaseActivity implements OnClickListener {
    /**
     * The position in this array is the digit's value, and onClick relies on that.
     */
    private static final int[] DIGIT_IDS = {
            R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
            R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9
    };

    private TextView textDisplay;
    // 確定済みの値（直前の計算結果）
    private double accumulator = 0;
    // 保留中の演算子、なければ 0
    private char operator = 0;
    // 入力中の数字、未入力なら空
    private String input = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);

        textDisplay = (TextView) findViewById(R.id.TextDisplay);
        for (int id : DIGIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.ButtonPlus).setOnClickListener(this);
        findViewById(R.id.ButtonMinus).setOnClickListener(this);
        findViewById(R.id.ButtonTimes).setOnClickListener(this);
        findViewById(R.id.ButtonDivide).setOnClickListener(this);
        findViewById(R.id.ButtonEquals).setOnClickListener(this);
        findViewById(R.id.ButtonClear).setOnClickListener(this);
        // Needs textDisplay to be set already, because clear() writes "0" to it.
        clear();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Searches the digit buttons first; any other id falls through to the operator checks.
        for (int digit = 0; digit < DIGIT_IDS.length; ++digit) {
            if (id == DIGIT_IDS[digit]) {
                inputDigit(digit);
                return;
            }
        }
        if (id == R.id.ButtonPlus) {
            inputOperator('+');
        } else if (id == R.id.ButtonMinus) {
            inputOperator('-');
        } else if (id == R.id.ButtonTimes) {
            inputOperator('x');
        } else if (id == R.id.ButtonDivide) {
            inputOperator('/');
        } else if (id == R.id.ButtonEquals) {
            // 演算子と2つ目の数字が揃っている場合のみ計算する
            if (operator != 0 && !input.isEmpty() && apply()) {
                // Clearing the operator keeps the result in the accumulator. Pressing an operator
                // next continues from it, while typing digits and then an operator replaces it.
                operator = 0;
            }
        } else if (id == R.id.ButtonClear) {
            clear();
        }
    }

    private void inputDigit(int digit) {
        // A lone "0" is replaced rather than extended, so 0 then 7 gives "7", not "07".
        input = "0".equals(input) ? String.valueOf(digit) : input + digit;
        textDisplay.setText(input);
    }

    /** A new operator first computes the pending one; pressing operators in a row keeps the last. */
    private void inputOperator(char op) {
        if (!input.isEmpty()) {
            // For 12 + 3 x: the + moves 12 into the accumulator, then the x applies the + to give
            // 15 and becomes the new pending operator.
            if (operator == 0) {
                accumulator = Double.parseDouble(input);
                input = "";
            } else if (!apply()) {
                // After division by zero, everything has been reset and the error text is shown,
                // so the new operator is not stored.
                return;
            }
        }
        // With no new digits, this only replaces the pending operator, so + then x leaves x
        // pending.
        operator = op;
    }

    /**
     * Applies the pending operator to the accumulator and the typed number. Division by zero shows
     * the error text, resets everything and returns false.
     */
    private boolean apply() {
        // Callers check that input is non-empty first; an empty string would make parseDouble
        // throw.
        double value = Double.parseDouble(input);
        input = "";
        if (operator == '+') {
            accumulator += value;
        } else if (operator == '-') {
            accumulator -= value;
        } else if (operator == 'x') {
            accumulator *= value;
        } else if (operator == '/') {
            if (value == 0) {
                // clear() writes "0", and the error text set right after replaces it.
                clear();
                textDisplay.setText(R.string.calc_error);
                return false;
            }
            accumulator /= value;
        }
        textDisplay.setText(format(accumulator));
        return true;
    }

    private void clear() {
        accumulator = 0;
        operator = 0;
        input = "";
        textDisplay.setText("0");
    }

    /** 整数値は ".0" を付けずに表示する（例: 2、3.5）。 */
    private static String format(double value) {
        // Whole numbers drop ".0": 2.0 prints "2" and 3.5 prints "3.5". Infinity and NaN fail this
        // test and print as "Infinity" and "NaN".
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }
}
