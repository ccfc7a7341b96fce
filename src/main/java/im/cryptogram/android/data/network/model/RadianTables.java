/*
 * Holds 22 static arrays of angles in radians and turns any such array into a String through
 * decodeAngles, one character per angle. A single instance is made during class initialization and
 * published through INSTANCE. The arrays are filled in the same static block and read back through
 * one getter each. No method here changes them after initialization.
 */
package im.cryptogram.android.data.network.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RadianTables {
    /**
     * Public and assigned only by the private constructor, which the static block calls once
     * during class initialization.
     */
    public static RadianTables INSTANCE;
    /**
     * Each of the 22 arrays is assigned once in the static block, and nothing in this class writes
     * them afterwards.
     */
    private static double[] table1;
    private static double[] table10;
    private static double[] table11;
    private static double[] table12;
    private static double[] table13;
    private static double[] table14;
    private static double[] table15;
    private static double[] table16;
    private static double[] table17;
    private static double[] table18;
    private static double[] table19;
    private static double[] table2;
    private static double[] table20;
    private static double[] table21;
    private static double[] table22;
    private static double[] table3;
    private static double[] table4;
    private static double[] table5;
    private static double[] table6;
    private static double[] table7;
    private static double[] table8;
    private static double[] table9;

    /**
     * Publishes the new object to INSTANCE before any table is filled. Class initialization
     * finishes the static block before outside code can reach the class, so callers see INSTANCE
     * and all tables set together.
     */
    private RadianTables() {
        INSTANCE = this;
    }

    /**
     * Each getter returns the stored array itself, not a copy, so writing into the result changes
     * what every later caller of that getter sees.
     */
    public final double[] getTable1() {
        return table1;
    }

    public final double[] getTable2() {
        return table2;
    }

    public final double[] getTable3() {
        return table3;
    }

    public final double[] getTable4() {
        return table4;
    }

    public final double[] getTable5() {
        return table5;
    }

    public final double[] getTable6() {
        return table6;
    }

    public final double[] getTable7() {
        return table7;
    }

    public final double[] getTable8() {
        return table8;
    }

    public final double[] getTable9() {
        return table9;
    }

    public final double[] getTable10() {
        return table10;
    }

    public final double[] getTable11() {
        return table11;
    }

    public final double[] getTable12() {
        return table12;
    }

    public final double[] getTable13() {
        return table13;
    }

    public final double[] getTable14() {
        return table14;
    }

    public final double[] getTable15() {
        return table15;
    }

    public final double[] getTable16() {
        return table16;
    }

    public final double[] getTable17() {
        return table17;
    }

    public final double[] getTable18() {
        return table18;
    }

    public final double[] getTable19() {
        return table19;
    }

    public final double[] getTable20() {
        return table20;
    }

    public final double[] getTable21() {
        return table21;
    }

    public final double[] getTable22() {
        return table22;
    }

    // Each angle, converted to degrees and rounded, is the code of one character.
    public final String decodeAngles(double[] dArr) {
        // Sized to the input. An empty array gives an empty string, and a null array throws
        // NullPointerException when the loop starts.
        Collection<Character> arrayList = new ArrayList<>(dArr.length);
        for (double angle : dArr) {
            // Math.round returns a long, and the int then char casts keep its low 16 bits. For
            // example, 1.0 radian is 57.2957 degrees, which rounds to 57 and becomes char code 57,
            // while -1.0 rounds to -57 and wraps to 65479. A NaN angle rounds to 0.
            arrayList.add((char) (int) Math.round(Math.toDegrees(angle)));
        }
        // The cast holds because arrayList was built as an ArrayList of Character.
        List<Character> list = (List<Character>) arrayList;
        char[] chars = new char[list.size()];
        int index = 0;
        // Unboxes in insertion order, so the i-th angle becomes the i-th character of the result.
        for (Character character : list) {
            chars[index++] = character;
        }
        return new String(chars);
    }

    static {
        // Runs first, so INSTANCE is set before the arrays below are assigned, all within class
        // initialization.
        new RadianTables();
        // decodeAngles yields one character per element, so each array's length equals the length
        // of its decoded string.
        table1 = new double[]{1.6929693744344996d, 1.7278759594743864d, 1.8675022996339325d};
        table2 = new double[]{1.7627825445142729d, 1.9896753472735356d, 1.9896753472735356d, 1.9373154697137058d, 1.9896753472735356d};
        table3 = new double[]{1.6929693744344996d, 2.0420352248333655d, 2.0245819323134224d, 1.8151424220741026d};
        // This array opens with table3's four values, so its decoded text starts with table3's
        // text.
        table4 = new double[]{1.6929693744344996d, 2.0420352248333655d, 2.0245819323134224d, 1.8151424220741026d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d, 1.9547687622336491d, 1.8849555921538759d, 2.111848394913139d, 0.7853981633974483d, 1.6929693744344996d, 2.0420352248333655d, 2.0245819323134224d, 1.8151424220741026d, 1.7627825445142729d, 1.9198621771937625d, 2.0245819323134224d, 1.8325957145940461d, 1.7278759594743864d, 1.6929693744344996d, 2.0245819323134224d, 1.7627825445142729d, 1.7453292519943295d};
        table5 = new double[]{1.6929693744344996d, 2.0420352248333655d, 2.0245819323134224d, 1.8151424220741026d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d, 1.9547687622336491d, 1.8849555921538759d, 2.111848394913139d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d, 1.7976891295541593d, 1.8325957145940461d, 2.007128639793479d, 2.0245819323134224d, 1.7627825445142729d, 1.9896753472735356d, 1.7627825445142729d, 1.7453292519943295d};
        table6 = new double[]{1.9547687622336491d, 2.0420352248333655d, 2.007128639793479d, 1.8151424220741026d, 0.7853981633974483d, 1.7453292519943295d, 1.7627825445142729d, 2.0594885173533086d, 1.8325957145940461d, 1.7278759594743864d, 1.7627825445142729d, 0.7853981633974483d, 1.6929693744344996d, 1.7453292519943295d, 1.7453292519943295d};
        table7 = new double[]{1.9547687622336491d, 2.0420352248333655d, 2.007128639793479d, 1.8151424220741026d, 0.7853981633974483d, 1.7453292519943295d, 1.7627825445142729d, 2.0594885173533086d, 1.8325957145940461d, 1.7278759594743864d, 1.7627825445142729d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d};
        table8 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 1.7976891295541593d, 1.7627825445142729d, 2.0245819323134224d};
        table9 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 1.7976891295541593d, 1.7627825445142729d, 2.0245819323134224d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d};
        table10 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 2.0420352248333655d, 1.9547687622336491d, 1.7453292519943295d, 1.6929693744344996d, 2.0245819323134224d, 1.7627825445142729d};
        table11 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 2.0420352248333655d, 1.9547687622336491d, 1.7453292519943295d, 1.6929693744344996d, 2.0245819323134224d, 1.7627825445142729d, 0.7853981633974483d, 1.6929693744344996d, 1.7278759594743864d, 1.8675022996339325d};
        table12 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 1.7453292519943295d, 1.7627825445142729d, 1.8849555921538759d, 1.7627825445142729d, 2.0245819323134224d, 1.7627825445142729d};
        table13 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 1.7453292519943295d, 1.7627825445142729d, 1.8849555921538759d, 1.7627825445142729d, 2.0245819323134224d, 1.7627825445142729d, 0.7853981633974483d, 1.6929693744344996d, 1.7278759594743864d, 1.8675022996339325d};
        table14 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 2.007128639793479d, 1.7627825445142729d, 1.6929693744344996d, 1.9896753472735356d, 1.7278759594743864d, 1.8151424220741026d};
        table15 = new double[]{1.9547687622336491d, 1.9896753472735356d, 1.9373154697137058d, 1.780235837034216d, 1.8325957145940461d, 1.8849555921538759d, 1.7627825445142729d, 0.7853981633974483d, 2.007128639793479d, 1.7627825445142729d, 1.6929693744344996d, 1.9896753472735356d, 1.7278759594743864d, 1.8151424220741026d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d};
        table16 = new double[]{1.7278759594743864d, 1.9373154697137058d, 1.9198621771937625d, 2.0245819323134224d, 1.6929693744344996d, 1.7278759594743864d, 2.0245819323134224d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d, 1.9722220547535922d, 2.0420352248333655d, 1.7627825445142729d, 2.007128639793479d, 2.0245819323134224d};
        table17 = new double[]{1.7278759594743864d, 1.9373154697137058d, 1.9198621771937625d, 2.0245819323134224d, 1.6929693744344996d, 1.7278759594743864d, 2.0245819323134224d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d, 2.007128639793479d, 1.9547687622336491d, 1.9373154697137058d, 1.9198621771937625d, 2.007128639793479d, 1.7627825445142729d};
        // These three values open tables 19 to 22, and table1's three values close table11,
        // table13 and tables 19 to 21, so those decoded strings share these parts.
        table18 = new double[]{1.902408884673819d, 2.007128639793479d, 1.7976891295541593d};
        table19 = new double[]{1.902408884673819d, 2.007128639793479d, 1.7976891295541593d, 0.7853981633974483d, 2.007128639793479d, 1.7627825445142729d, 1.9198621771937625d, 2.0245819323134224d, 0.7853981633974483d, 1.6929693744344996d, 1.7278759594743864d, 1.8675022996339325d};
        table20 = new double[]{1.902408884673819d, 2.007128639793479d, 1.7976891295541593d, 0.7853981633974483d, 1.9896753472735356d, 1.7278759594743864d, 2.0594885173533086d, 1.7453292519943295d, 0.7853981633974483d, 1.6929693744344996d, 1.7278759594743864d, 1.8675022996339325d};
        table21 = new double[]{1.902408884673819d, 2.007128639793479d, 1.7976891295541593d, 0.7853981633974483d, 1.9896753472735356d, 1.7627825445142729d, 1.6929693744344996d, 1.7453292519943295d, 0.7853981633974483d, 1.6929693744344996d, 1.7278759594743864d, 1.8675022996339325d};
        table22 = new double[]{1.902408884673819d, 2.007128639793479d, 1.7976891295541593d, 0.7853981633974483d, 2.0245819323134224d, 2.111848394913139d, 1.9547687622336491d, 1.8325957145940461d, 1.9198621771937625d, 1.7976891295541593d};
    }
}
