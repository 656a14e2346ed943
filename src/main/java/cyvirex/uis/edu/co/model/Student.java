package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Representa un estudiante.
 */
public class Student implements Serializable {
    private Integer id; // Identificador del estudiante
    private Integer documentNumber; // Número de documento del estudiante
    private String email; // Correo electrónico del estudiante
    private String phone; // Teléfono del estudiante
    private String address; // Dirección de residencia del estudiante
    private String city; // Ciudad de residencia del estudiante
    private String country; // País de residencia del estudiante
    private String firstName; // Primer nombre del estudiante
    private String secondName; // Segundo nombre del estudiante
    private String firstLastName; // Primer apellido del estudiante
    private String secondLastName; // Segundo apellido del estudiante
    private String displayName; // Nombres y apellidos del estudiante, para mostrar
    private Integer semester; // Semestre actual del estudiante
    private String systemName; // Nombre del sistema académico elegido
    private String databaseName; // Base de datos del sistema académico elegido
    private Integer credits; // Créditos acumulados del estudiante
    private Integer quota; // Cupo o registro asociado al estudiante
    /**
     * A primitive flag, so it defaults to false and can never be null.
     */
    private boolean active; // Indica si el estudiante está activo
    private Integer year; // Año de ingreso del estudiante
    private String password; // Contraseña del estudiante
    private String remarks; // Comentario adicional del registro
    /**
     * The profile and the enrollment start as empty objects, so their getters return non-null
     * until a setter passes null.
     */
    private Periodo profile = new Periodo(); // Perfil asociado al estudiante
    private Enrollment enrollment = new Enrollment(); // Matrícula principal del estudiante

    /**
     * Obtiene profile.
     * @return profile obtenido.
     */
    public Periodo getProfile() {
        return profile;
    }

    /**
     * Define enrollment.
     * @param enrollment nuevo valor de enrollment.
     */
    public void setEnrollment(Enrollment enrollment) {
        this.enrollment = enrollment;
    }

    /**
     * Define profile.
     * @param profile nuevo valor de profile.
     */
    public void setProfile(Periodo profile) {
        this.profile = profile;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define email.
     * @param email nuevo valor de email.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Define active.
     * @param active nuevo valor de active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define documentNumber.
     * @param documentNumber nuevo valor de documentNumber.
     */
    public void setDocumentNumber(Integer documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * Define phone.
     * @param phone nuevo valor de phone.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Obtiene documentNumber.
     * @return documentNumber obtenido.
     */
    public Integer getDocumentNumber() {
        return documentNumber;
    }

    /**
     * Define semester.
     * @param semester nuevo valor de semester.
     */
    public void setSemester(Integer semester) {
        this.semester = semester;
    }

    /**
     * Define address.
     * @param address nuevo valor de address.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Obtiene city.
     * @return city obtenido.
     */
    public String getCity() {
        return city;
    }

    /**
     * Define credits.
     * @param credits nuevo valor de credits.
     */
    public void setCredits(Integer credits) {
        this.credits = credits;
    }

    /**
     * Define city.
     * @param city nuevo valor de city.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Obtiene country.
     * @return country obtenido.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Define quota.
     * @param quota nuevo valor de quota.
     */
    public void setQuota(Integer quota) {
        this.quota = quota;
    }

    /**
     * Define country.
     * @param country nuevo valor de country.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Obtiene firstName.
     * @return firstName obtenido.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Define year.
     * @param year nuevo valor de year.
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Define firstName.
     * @param firstName nuevo valor de firstName.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Obtiene secondName.
     * @return secondName obtenido.
     */
    public String getSecondName() {
        return secondName;
    }

    /**
     * Define secondName.
     * @param secondName nuevo valor de secondName.
     */
    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    /**
     * Obtiene firstLastName.
     * @return firstLastName obtenido.
     */
    public String getFirstLastName() {
        return firstLastName;
    }

    /**
     * Define firstLastName.
     * @param firstLastName nuevo valor de firstLastName.
     */
    public void setFirstLastName(String firstLastName) {
        this.firstLastName = firstLastName;
    }

    /**
     * Obtiene secondLastName.
     * @return secondLastName obtenido.
     */
    public String getSecondLastName() {
        return secondLastName;
    }

    /**
     * Define secondLastName.
     * @param secondLastName nuevo valor de secondLastName.
     */
    public void setSecondLastName(String secondLastName) {
        this.secondLastName = secondLastName;
    }

    /**
     * Obtiene systemName.
     * @return systemName obtenido.
     */
    public String getSystemName() {
        return systemName;
    }

    /**
     * Define systemName.
     * @param systemName nuevo valor de systemName.
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    /**
     * Indica si el registro se considera activo.
     * @return true si la condición se cumple; false en caso contrario.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Define displayName.
     * @param displayName nuevo valor de displayName.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Obtiene displayName.
     * @return displayName obtenido.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Define databaseName.
     * @param databaseName nuevo valor de databaseName.
     */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * Obtiene databaseName.
     * @return databaseName obtenido.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Define password.
     * @param password nuevo valor de password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Obtiene credits.
     * @return credits obtenido.
     */
    public Integer getCredits() {
        return credits;
    }

    /**
     * Define remarks.
     * @param remarks nuevo valor de remarks.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Obtiene quota.
     * @return quota obtenido.
     */
    public Integer getQuota() {
        return quota;
    }

    /**
     * Obtiene year.
     * @return year obtenido.
     */
    public Integer getYear() {
        return year;
    }

    /**
     * Obtiene enrollment.
     * @return enrollment obtenido.
     */
    public Enrollment getEnrollment() {
        return enrollment;
    }

    /**
     * Obtiene password.
     * @return password obtenido.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Construye y expone el nombre completo del objeto.
     * @return nombre formado por los campos disponibles o valor derivado.
     */
    public String getFullName() {
        // Parts are trimmed and joined with single spaces. A null firstLastName leaves a leading
        // space, so secondLastName "Ruiz" and firstName "Ana" give " Ruiz Ana". All parts null
        // give "".
        String fullName = "";
        if (firstLastName != null) {
            fullName = "" + firstLastName.trim();
        }
        if (secondLastName != null) {
            fullName += " " + secondLastName.trim();
        }
        if (firstName != null) {
            fullName += " " + firstName.trim();
        }
        if (secondName != null) {
            fullName += " " + secondName.trim();
        }
        return fullName;
    }
}
