/*
 * Study modalities, each with a numeric code and display label; fromCode turns an int code into
 * its constant, and getLabel returns the text shown.
 */
package cyvirex.uis.edu.co.model2;

/**
 * Enum con las modalidades de estudio
 */
public enum StudyMode {
    Virtual(new Integer (1),"VIRTUAL"),
    Distancia(new Integer (2),"DISTANCIA"),
    Presencial(new Integer (3),"PRESENCIAL"),
    Indefinidad(new Integer (99),"INDEFINIDA");

    private Integer code;
    private String label;

    StudyMode(Integer code, String label){
        this.code=code;
        this.label=label;
    }

    public static StudyMode fromCode(int n){
        switch (n){
            case 1:
                return Virtual;
            case 2:
                return Distancia;
            case 3:
                return Presencial;
            // Any code other than 1, 2 or 3, including 99 itself, gives Indefinidad.
            default:
                return Indefinidad;
        }
    }

    public String getLabel(){
        return label;
    }
}
