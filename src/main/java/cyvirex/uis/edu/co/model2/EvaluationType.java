/*
 * Evaluation kinds for a subject, each pairing a numeric code with a display label; fromCode turns
 * an int code into its constant and getLabel gives the text shown.
 */
package cyvirex.uis.edu.co.model2;

/**
 * Enum con todos los tipos de evaluación para una materia.
 */
public enum EvaluationType {
    Previo(new Integer (1),"PREVIO"),
    Quiz(new Integer (2),"QUIZ"),
    Trabajo(new Integer (3),"TRABAJOS"),
    ExamenFinal(new Integer (4),"EXAMEN FINAL"),
    Otros(new Integer (5),"OTROS"),
    Talleres(new Integer (6),"TALLERES"),
    ProyectoClase(new Integer (7),"PROYECTO DE CLASE"),
    ComponenteTeorico(new Integer (8),"COMPONENTE TEORICO (FISICA)"),
    ComponenetePractico(new Integer (9),"COMPONENTE PRACTICO (FISICA)"),
    /**
     * Parcial has code 10 but is also the fallback fromCode returns for any unmatched code, so 0,
     * 11 or -1 all give Parcial.
     */
    Parcial(new Integer (10),"Parcial");

    private Integer code;
    private String label;

    EvaluationType(Integer code, String label){
        this.code=code;
        this.label=label;
    }

    /**
     * Codes 1 to 9 are matched one by one, so a new constant needs its own case here or it will
     * come back as Parcial.
     */
    public static EvaluationType fromCode(int n){
        switch (n){
            case 1:
                return Previo;
            case 2:
                return Quiz;
            case 3:
                return Trabajo;
            case 4:
                return ExamenFinal;
            case 5:
                return Otros;
            case 6:
                return Talleres;
            case 7:
                return ProyectoClase;
            case 8:
                return ComponenteTeorico;
            case 9:
                return ComponenetePractico;
            default:
                return Parcial;
        }
    }

    public String getLabel(){
        return label;
    }
}
