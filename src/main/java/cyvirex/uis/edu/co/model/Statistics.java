package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Agrupa conteos de estudiantes.
 */
public class Statistics implements Serializable {
    private Integer enrolledCount; // Cantidad de estudiantes matriculados
    private Integer approvedCount; // Cantidad de estudiantes aprobados
    private Integer failedCount; // Cantidad de estudiantes reprobados
    private Integer withdrawnCount; // Cantidad de estudiantes retirados
    /**
     * Unlike approvedCount, this count also includes postponed students.
     */
    private Integer passedCount; // Cantidad de estudiantes aprobados o aplazados
    /**
     * No shown code computes the total from the other counts, so a caller has to keep them
     * consistent.
     */
    private Integer totalCount; // Total de estudiantes considerados

    /**
     * Obtiene enrolledCount.
     * @return enrolledCount obtenido.
     */
    public Integer getEnrolledCount() {
        return enrolledCount;
    }

    /**
     * Define enrolledCount.
     * @param enrolledCount nuevo valor de enrolledCount.
     */
    public void setEnrolledCount(Integer enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    /**
     * Obtiene approvedCount.
     * @return approvedCount obtenido.
     */
    public Integer getApprovedCount() {
        return approvedCount;
    }

    /**
     * Define approvedCount.
     * @param approvedCount nuevo valor de approvedCount.
     */
    public void setApprovedCount(Integer approvedCount) {
        this.approvedCount = approvedCount;
    }

    /**
     * Obtiene failedCount.
     * @return failedCount obtenido.
     */
    public Integer getFailedCount() {
        return failedCount;
    }

    /**
     * Define failedCount.
     * @param failedCount nuevo valor de failedCount.
     */
    public void setFailedCount(Integer failedCount) {
        this.failedCount = failedCount;
    }

    /**
     * Obtiene withdrawnCount.
     * @return withdrawnCount obtenido.
     */
    public Integer getWithdrawnCount() {
        return withdrawnCount;
    }

    /**
     * Define withdrawnCount.
     * @param withdrawnCount nuevo valor de withdrawnCount.
     */
    public void setWithdrawnCount(Integer withdrawnCount) {
        this.withdrawnCount = withdrawnCount;
    }

    /**
     * Obtiene passedCount.
     * @return passedCount obtenido.
     */
    public Integer getPassedCount() {
        return passedCount;
    }

    /**
     * Define passedCount.
     * @param passedCount nuevo valor de passedCount.
     */
    public void setPassedCount(Integer passedCount) {
        this.passedCount = passedCount;
    }

    /**
     * Obtiene totalCount.
     * @return totalCount obtenido.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * Define totalCount.
     * @param totalCount nuevo valor de totalCount.
     */
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
