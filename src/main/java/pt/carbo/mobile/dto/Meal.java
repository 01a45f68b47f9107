/*
 * Integer codes for the four meal types and four quantity units, plus one dose formula.
 */
package pt.carbo.mobile.dto;

/**
 * Classe contendo informações sobre meal e suas respectivas constantes.
 * Contém métodos para uso generalizado
 */
public class Meal {
    public static final int TYPE_PALMOCO = 0;
    public static final int TYPE_ALMOCO = 1;
    public static final int TYPE_LANCHE = 2;
    public static final int TYPE_JANTAR = 3;

    public static final int[] TYPES = new int[]{
            TYPE_PALMOCO,
            TYPE_ALMOCO,
            TYPE_LANCHE,
            TYPE_JANTAR
    };

    public static final int QUANT_TYPE_G = 0;
    public static final int QUANT_TYPE_UNIDADE = 1;
    public static final int QUANT_TYPE_MEDIDA = 2;
    public static final int QUANT_TYPE_ML = 3;

    /**
     * Glucose above target is divided by fsi, then carbs divided by the ratio are added: (180 -
     * 100) / 40 + 60 / 15 = 2 + 4 = 6. This is float division, so a zero fsi or ratio gives
     * Infinity or NaN instead of throwing.
     */
    public static float calculateInsul(float glicPreprandial, float glicAlvo, float fsi, float racioIHC, float hcCount){
        return ((glicPreprandial - glicAlvo) / fsi) + (hcCount / racioIHC);
    }
}
