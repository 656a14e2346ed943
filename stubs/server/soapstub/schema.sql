-- Tables of the stand-in academic service (see SoapStubServer).
CREATE TABLE version_movil (id_app INT PRIMARY KEY, version INT NOT NULL);
CREATE TABLE programa (codigo INT PRIMARY KEY, nombre VARCHAR(200) NOT NULL, sistema VARCHAR(100) NOT NULL);
CREATE TABLE condicionalidad (codigo INT PRIMARY KEY, descripcion VARCHAR(200) NOT NULL);
CREATE TABLE estudiante (
    codigo INT PRIMARY KEY,
    contrasena VARCHAR(100) NOT NULL,
    tipo_documento VARCHAR(5) NOT NULL,
    documento VARCHAR(20) NOT NULL,
    email VARCHAR(100),
    primer_nombre VARCHAR(50) NOT NULL,
    segundo_nombre VARCHAR(50),
    primer_apellido VARCHAR(50) NOT NULL,
    segundo_apellido VARCHAR(50),
    correo_institucional VARCHAR(100)
);
CREATE TABLE estudiante_programa (
    codigo_estudiante INT NOT NULL,
    codigo_programa INT NOT NULL,
    plan INT,
    condicionalidad INT NOT NULL,
    nivel INT,
    creditos_plan INT,
    creditos_cancelables INT,
    PRIMARY KEY (codigo_estudiante, codigo_programa)
);
CREATE TABLE modalidad_ipred (
    codigo_estudiante INT NOT NULL,
    codigo_programa INT NOT NULL,
    codigo_seccional INT,
    codigo_modalidad INT,
    jornada VARCHAR(1),
    PRIMARY KEY (codigo_estudiante, codigo_programa)
);
CREATE TABLE entorno_sede (sistema VARCHAR(100) PRIMARY KEY, ano INT NOT NULL, periodo INT NOT NULL, cancelacion_abierta BOOLEAN NOT NULL);
CREATE TABLE dispositivo (codigo_estudiante INT NOT NULL, token VARCHAR(200) NOT NULL, PRIMARY KEY (codigo_estudiante, token));
CREATE TABLE aviso (id INT AUTO_INCREMENT PRIMARY KEY, pagina VARCHAR(20) NOT NULL, codigo_programa INT, codigo INT NOT NULL, mensaje VARCHAR(1000) NOT NULL);
CREATE TABLE asignatura (codigo INT PRIMARY KEY, nombre VARCHAR(200) NOT NULL, creditos INT NOT NULL, clase INT NOT NULL, nombre_electiva VARCHAR(200) DEFAULT '' NOT NULL);
CREATE TABLE matricula (
    codigo_estudiante INT NOT NULL,
    codigo_programa INT NOT NULL,
    ano INT NOT NULL,
    periodo INT NOT NULL,
    codigo_asignatura INT NOT NULL,
    grupo VARCHAR(5) NOT NULL,
    nota_definitiva DECIMAL(3, 1),
    comentario VARCHAR(100),
    cancelada BOOLEAN DEFAULT FALSE NOT NULL,
    causa INT,
    solucion INT,
    PRIMARY KEY (codigo_estudiante, codigo_asignatura, ano, periodo)
);
CREATE TABLE nota_parcial (
    codigo_estudiante INT NOT NULL,
    codigo_asignatura INT NOT NULL,
    ano INT NOT NULL,
    periodo INT NOT NULL,
    numero_parcial INT NOT NULL,
    clase_evaluacion INT NOT NULL,
    nota_numerica DECIMAL(3, 1),
    nota_cualitativa VARCHAR(20),
    porcentaje DECIMAL(5, 2) NOT NULL
);
CREATE TABLE causa_cancelacion (codigo INT PRIMARY KEY, descripcion VARCHAR(200) NOT NULL);
CREATE TABLE clase_solucion (codigo INT PRIMARY KEY, descripcion VARCHAR(200) NOT NULL);
CREATE TABLE correo (id INT AUTO_INCREMENT PRIMARY KEY, destinatario VARCHAR(100), correo_institucional VARCHAR(100), asunto VARCHAR(200), texto VARCHAR(4000), pie VARCHAR(1000));
CREATE TABLE deuda (codigo_estudiante INT NOT NULL, centro_costo VARCHAR(100) NOT NULL, descripcion VARCHAR(200) NOT NULL, valor DECIMAL(12, 2) NOT NULL, fecha_autoriza DATE, codigo_unidad INT, error INT, tipo_deuda VARCHAR(20));
CREATE TABLE acumulado (
    codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, ano INT NOT NULL, periodo INT NOT NULL, nivel INT,
    creditos_cursados INT, creditos_aprobados INT, puntos INT, promedio DECIMAL(4, 2), creditos_promedio INT,
    creditos_cursados_acumulados INT, creditos_aprobados_acumulados INT, puntos_acumulados INT, promedio_acumulado DECIMAL(4, 2),
    codigo_condicionalidad INT
);
CREATE TABLE cursada (codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, codigo_asignatura INT NOT NULL, ano INT NOT NULL, periodo INT NOT NULL, nota_numerica DECIMAL(3, 1), nota_cualitativa VARCHAR(20));
CREATE TABLE permanencia (codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, ano_calculo INT, periodo_calculo INT, nivel_calculo INT, numero_semestres INT, ano_grado INT, periodo_grado INT);
CREATE TABLE grado (fecha DATE NOT NULL, texto VARCHAR(100) NOT NULL);
CREATE TABLE estado_plan (codigo INT PRIMARY KEY, descripcion VARCHAR(100) NOT NULL);
CREATE TABLE trabajo_grado (codigo INT PRIMARY KEY, titulo VARCHAR(300) NOT NULL, estado_plan INT, nota_numerica DECIMAL(3, 1), nota_cualitativa VARCHAR(30));
CREATE TABLE trabajo_estudiante (codigo_trabajo INT NOT NULL, codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, fecha_registro DATE);
CREATE TABLE sustentacion (codigo_trabajo INT NOT NULL, fecha_registra TIMESTAMP, fecha_sustenta DATE, hora_sustenta VARCHAR(10), estado VARCHAR(1) NOT NULL, sitio VARCHAR(200), observacion VARCHAR(500));
CREATE TABLE clase_director (codigo INT PRIMARY KEY, nombre VARCHAR(100) NOT NULL);
CREATE TABLE persona (tipo_persona VARCHAR(1) NOT NULL, tipo_documento VARCHAR(5) NOT NULL, documento BIGINT NOT NULL, primer_nombre VARCHAR(50), segundo_nombre VARCHAR(50), primer_apellido VARCHAR(50), segundo_apellido VARCHAR(50));
CREATE TABLE director (codigo_trabajo INT NOT NULL, tipo VARCHAR(1) NOT NULL, tipo_documento VARCHAR(5) NOT NULL, documento BIGINT NOT NULL, clase INT NOT NULL);
CREATE TABLE calificador (codigo_trabajo INT NOT NULL, tipo VARCHAR(1) NOT NULL, tipo_documento VARCHAR(5) NOT NULL, documento BIGINT NOT NULL, clase VARCHAR(1) NOT NULL, nota_numerica DECIMAL(3, 1), nota_cualitativa VARCHAR(30));
CREATE TABLE pais (codigo INT PRIMARY KEY, nombre VARCHAR(100) NOT NULL);
CREATE TABLE departamento (codigo INT PRIMARY KEY, nombre VARCHAR(100) NOT NULL, codigo_pais INT NOT NULL);
CREATE TABLE municipio (codigo INT PRIMARY KEY, nombre VARCHAR(100) NOT NULL, codigo_departamento INT NOT NULL);
CREATE TABLE dato_personal (codigo_estudiante INT PRIMARY KEY, codigo_municipio INT, direccion VARCHAR(200), telefono VARCHAR(30), correo VARCHAR(100));
CREATE TABLE sede_ipred (codigo_programa INT NOT NULL, codigo_seccional INT NOT NULL, nombre VARCHAR(100) NOT NULL);
CREATE TABLE oferta_ipred (codigo_programa INT NOT NULL, codigo_seccional INT NOT NULL, codigo_modalidad INT NOT NULL, jornada VARCHAR(1) NOT NULL);
CREATE TABLE asignatura_plan (codigo_programa INT NOT NULL, codigo_asignatura INT NOT NULL, nivel INT NOT NULL, prioridad INT NOT NULL);
CREATE TABLE oferta_prematricula (tipo VARCHAR(1) NOT NULL, codigo_asignatura INT NOT NULL, prioridad INT NOT NULL);
CREATE TABLE creditos_prematricula (
    codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, nivel_estudiante INT, creditos_autorizados INT, credito_contexto INT,
    credito_tecnica_profesional INT, credito_nivel INT, credito_plan_contexto INT, credito_plan_tecnica INT
);
CREATE TABLE prematricula (
    codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, nivel INT, base_datos VARCHAR(20),
    ap VARCHAR(4000), ac VARCHAR(4000), ae VARCHAR(4000), al VARCHAR(4000), PRIMARY KEY (codigo_estudiante, codigo_programa)
);
CREATE TABLE horario (
    codigo_estudiante INT NOT NULL, codigo_programa INT NOT NULL, ano INT NOT NULL, periodo INT NOT NULL, codigo_asignatura INT NOT NULL,
    grupo VARCHAR(5) NOT NULL, dia INT NOT NULL, hora_inicio INT NOT NULL, duracion INT NOT NULL, salon VARCHAR(50), docente VARCHAR(100),
    sala_virtual VARCHAR(200)
);
CREATE TABLE conducta_linea (codigo_estudiante INT PRIMARY KEY);
