package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Representa una franja horaria de un horario.
 */
public class TimeSlot implements Serializable {
    private Integer id; // Identificador de la franja horaria
    private String name; // Nombre legible de la franja horaria
    private Integer dayNumber; // Número del día de la franja horaria
    private Integer startHour; // Hora de inicio de la franja horaria
    private Integer durationHours; // Duración de la franja horaria en horas
    private String code; // Código principal de la entidad o franja horaria
    private String label; // Etiqueta legible de la entidad
    private String description; // Descripción general de la entidad
    /**
     * A primitive flag, so it defaults to false.
     */
    private boolean active; // Indica si la entidad está activa
    private String room; // Sala o espacio asociado a la franja horaria
    private String teacher; // Docente asociado a la franja horaria
    private String subject; // Asignatura asociada a la franja horaria
    private String group; // Grupo asociado a la franja horaria
    private String notes; // Notas adicionales de la franja horaria

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define code.
     * @param code nuevo valor de code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Define active.
     * @param active nuevo valor de active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Obtiene name.
     * @return name obtenido.
     */
    public String getName() {
        return name;
    }

    /**
     * Define dayNumber.
     * @param dayNumber nuevo valor de dayNumber.
     */
    public void setDayNumber(Integer dayNumber) {
        this.dayNumber = dayNumber;
    }

    /**
     * Define label.
     * @param label nuevo valor de label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Obtiene dayNumber.
     * @return dayNumber obtenido.
     */
    public Integer getDayNumber() {
        return dayNumber;
    }

    /**
     * Define startHour.
     * @param startHour nuevo valor de startHour.
     */
    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    /**
     * Define name.
     * @param name nuevo valor de name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Obtiene startHour.
     * @return startHour obtenido.
     */
    public Integer getStartHour() {
        return startHour;
    }

    /**
     * Define durationHours.
     * @param durationHours nuevo valor de durationHours.
     */
    public void setDurationHours(Integer durationHours) {
        this.durationHours = durationHours;
    }

    /**
     * Define description.
     * @param description nuevo valor de description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Obtiene code.
     * @return code obtenido.
     */
    public String getCode() {
        return code;
    }

    /**
     * Define room.
     * @param room nuevo valor de room.
     */
    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Obtiene label.
     * @return label obtenido.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Define teacher.
     * @param teacher nuevo valor de teacher.
     */
    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /**
     * Obtiene startTime.
     * @return startTime obtenido.
     */
    public String getStartTime() {
        String startTime = "";
        // The start time needs durationHours too, so a slot without a duration shows no start. The
        // hour is zero-padded, so 8 gives "08:00".
        if (startHour != null && durationHours != null) {
            startTime = startHour < 10 ? "0" + startHour : startHour + "";
            startTime += ":00";
        }
        return startTime;
    }

    /**
     * Define subject.
     * @param subject nuevo valor de subject.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Obtiene endTime.
     * @return endTime obtenido.
     */
    public String getEndTime() {
        String endTime = "";
        if (startHour != null && durationHours != null) {
            // The end hour is start plus duration with no wrap past midnight. For example, 8 + 2
            // gives "10:00", but 23 + 2 gives "25:00".
            Integer endHour = startHour + durationHours;
            endTime = endHour < 10 ? "0" + endHour : endHour + "";
            endTime += ":00";
        }
        return endTime;
    }

    /**
     * Define group.
     * @param group nuevo valor de group.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Obtiene description.
     * @return description obtenido.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Define notes.
     * @param notes nuevo valor de notes.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Indica si el registro se considera activo.
     * @return true si la condición se cumple; false en caso contrario.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Obtiene room.
     * @return room obtenido.
     */
    public String getRoom() {
        return room;
    }

    /**
     * Obtiene teacher.
     * @return teacher obtenido.
     */
    public String getTeacher() {
        return teacher;
    }

    /**
     * Obtiene subject.
     * @return subject obtenido.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Obtiene group.
     * @return group obtenido.
     */
    public String getGroup() {
        return group;
    }

    /**
     * Obtiene notes.
     * @return notes obtenido.
     */
    public String getNotes() {
        return notes;
    }
}
