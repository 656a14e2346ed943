package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Representa una oferta académica.
 */
public class Offering implements Serializable {
    private Integer year; // Año de la oferta académica
    private Integer semester; // Semestre de la oferta académica
    private Integer credits; // Créditos de la oferta
    private Integer hours; // Intensidad horaria de la oferta
    /**
     * Capacity and quota are stored separately, and nothing here checks that quota stays within
     * capacity.
     */
    private Integer capacity; // Capacidad total de la sección
    private Integer quota; // Cupo ofrecido para la sección
    private BigDecimal tuition; // Valor de matrícula asociado
    private Integer level; // Nivel académico de la oferta
    private Integer sequence; // Secuencia de registro de la oferta
    private Integer weeks; // Número de semanas del periodo
    private Integer rank; // Ranking o posición
    private BigDecimal balance; // Saldo disponible o pendiente de la oferta
    private Integer total; // Total acumulado de la oferta
    private String note; // Observación de la oferta académica

    /**
     * Obtiene year.
     * @return year obtenido.
     */
    public Integer getYear() {
        return year;
    }

    /**
     * Define year.
     * @param year nuevo valor de year.
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Define note.
     * @param note nuevo valor de note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Define tuition.
     * @param tuition nuevo valor de tuition.
     */
    public void setTuition(BigDecimal tuition) {
        this.tuition = tuition;
    }

    /**
     * Obtiene semester.
     * @return semester obtenido.
     */
    public Integer getSemester() {
        return semester;
    }

    /**
     * Define semester.
     * @param semester nuevo valor de semester.
     */
    public void setSemester(Integer semester) {
        this.semester = semester;
    }

    /**
     * Define balance.
     * @param balance nuevo valor de balance.
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * Obtiene credits.
     * @return credits obtenido.
     */
    public Integer getCredits() {
        return credits;
    }

    /**
     * Define credits.
     * @param credits nuevo valor de credits.
     */
    public void setCredits(Integer credits) {
        this.credits = credits;
    }

    /**
     * Obtiene hours.
     * @return hours obtenido.
     */
    public Integer getHours() {
        return hours;
    }

    /**
     * Define hours.
     * @param hours nuevo valor de hours.
     */
    public void setHours(Integer hours) {
        this.hours = hours;
    }

    /**
     * Obtiene capacity.
     * @return capacity obtenido.
     */
    public Integer getCapacity() {
        return capacity;
    }

    /**
     * Define capacity.
     * @param capacity nuevo valor de capacity.
     */
    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    /**
     * Obtiene quota.
     * @return quota obtenido.
     */
    public Integer getQuota() {
        return quota;
    }

    /**
     * Define quota.
     * @param quota nuevo valor de quota.
     */
    public void setQuota(Integer quota) {
        this.quota = quota;
    }

    /**
     * Obtiene tuition.
     * @return tuition obtenido.
     */
    public BigDecimal getTuition() {
        return tuition;
    }

    /**
     * Define level.
     * @param level nuevo valor de level.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Obtiene level.
     * @return level obtenido.
     */
    public Integer getLevel() {
        return level;
    }

    /**
     * Define sequence.
     * @param sequence nuevo valor de sequence.
     */
    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * Obtiene sequence.
     * @return sequence obtenido.
     */
    public Integer getSequence() {
        return sequence;
    }

    /**
     * Define weeks.
     * @param weeks nuevo valor de weeks.
     */
    public void setWeeks(Integer weeks) {
        this.weeks = weeks;
    }

    /**
     * Obtiene weeks.
     * @return weeks obtenido.
     */
    public Integer getWeeks() {
        return weeks;
    }

    /**
     * Define rank.
     * @param rank nuevo valor de rank.
     */
    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * Obtiene rank.
     * @return rank obtenido.
     */
    public Integer getRank() {
        return rank;
    }

    /**
     * Define total.
     * @param total nuevo valor de total.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * Obtiene balance.
     * @return balance obtenido.
     */
    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Obtiene total.
     * @return total obtenido.
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * Obtiene note.
     * @return note obtenido.
     */
    public String getNote() {
        return note;
    }
}
