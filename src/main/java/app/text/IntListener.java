/*
 * Declares a single-method callback that receives one int value.
 */
package app.text;

/**
 * Receives an int event (level events of StairLevel, the booster's flash).
 */
public interface IntListener {

    void onValue(int value);
}
