package cyvirex.uis.edu.co.model;

import cyvirex.uis.edu.co.model2.StudyMode;
import java.io.Serializable;

/**
 * Representa una sección con su periodo y jornada.
 */
public class ClassSection implements Serializable {
    private String code; // Código asignado a la sección
    private String label; // Etiqueta descriptiva de la sección
    private Integer groupNumber; // Número del grupo asociado a la sección
    private String teacher; // Nombre del docente asignado a la sección
    private Evento instructor; // Docente o instructor principal de la sección
    private Integer capacity; // Capacidad máxima de la sección
    private Integer periodCode; // Código del tipo de periodo de la sección
    private String shiftCode; // Código de la jornada asignada a la sección
    private String note; // Observación sobre la sección
    private String periodName; // Nombre legible del periodo de la sección
    private String shiftName; // Nombre legible de la jornada de la sección

    /**
     * Obtiene code.
     * @return code obtenido.
     */
    public String getCode() {
        return code;
    }

    /**
     * Define instructor.
     * @param instructor nuevo valor de instructor.
     */
    public void setInstructor(Evento instructor) {
        this.instructor = instructor;
    }

    /**
     * Define capacity.
     * @param capacity nuevo valor de capacity.
     */
    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    /**
     * Define note.
     * @param note nuevo valor de note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Obtiene label.
     * @return label obtenido.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Define periodCode.
     * @param periodCode nuevo valor de periodCode.
     */
    public void setPeriodCode(Integer periodCode) {
        this.periodCode = periodCode;
    }

    /**
     * Define periodName.
     * @param periodName nuevo valor de periodName.
     */
    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    /**
     * Obtiene groupNumber.
     * @return groupNumber obtenido.
     */
    public Integer getGroupNumber() {
        return groupNumber;
    }

    /**
     * Define groupNumber.
     * @param groupNumber nuevo valor de groupNumber.
     */
    public void setGroupNumber(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * Define shiftName.
     * @param shiftName nuevo valor de shiftName.
     */
    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    /**
     * Obtiene teacher.
     * @return teacher obtenido.
     */
    public String getTeacher() {
        return teacher;
    }

    /**
     * Define shiftCode.
     * @param shiftCode nuevo valor de shiftCode.
     */
    public void setShiftCode(String shiftCode) {
        this.shiftCode = shiftCode;
    }

    /**
     * Obtiene instructor.
     * @return instructor obtenido.
     */
    public Evento getInstructor() {
        return instructor;
    }

    /**
     * Define code.
     * @param code nuevo valor de code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Obtiene capacity.
     * @return capacity obtenido.
     */
    public Integer getCapacity() {
        return capacity;
    }

    /**
     * Define label.
     * @param label nuevo valor de label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Obtiene periodCode.
     * @return periodCode obtenido.
     */
    public Integer getPeriodCode() {
        return periodCode;
    }

    /**
     * Define teacher.
     * @param teacher nuevo valor de teacher.
     */
    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /**
     * Obtiene shiftCode.
     * @return shiftCode obtenido.
     */
    public String getShiftCode() {
        return shiftCode;
    }

    /**
     * Obtiene note.
     * @return note obtenido.
     */
    public String getNote() {
        return note;
    }

    /**
     * Obtiene periodName.
     * @return periodName obtenido.
     */
    public String getPeriodName() {
        // When periodCode is set, the label from StudyMode replaces any value given through
        // setPeriodName. Only a null periodCode lets the stored name through.
        if (periodCode != null) {
            periodName = StudyMode.fromCode(periodCode.intValue()).getLabel();
        }
        return periodName;
    }

    /**
     * Obtiene shiftName.
     * @return shiftName obtenido.
     */
    public String getShiftName() {
        // A null or blank shiftCode keeps the stored shiftName. Any non-blank code other than "S"
        // or "N" becomes "INDEFINIDA".
        if (shiftCode != null && !shiftCode.trim().equals("")) {
            if (shiftCode.equals("S")) {
                shiftName = "SABATINA";
            } else if(shiftCode.equals("N")){
                shiftName = "NOCTURNA";
            } else{
                shiftName = "INDEFINIDA";
            }
        }
        return shiftName;
    }
}
