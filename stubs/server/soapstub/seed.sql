-- Seed data of the stand-in academic service.
INSERT INTO version_movil VALUES (2, 1);
INSERT INTO programa VALUES
    (111, 'INGENIERIA DE SISTEMAS', 'Sistema Academico de Pregrado'),
    (112, 'MEDICINA', 'Sistema Academico de Pregrado'),
    (113, 'DERECHO', 'Sistema Academico de Pregrado'),
    (201, 'MAESTRIA EN INFORMATICA', 'Sistema Academico de Posgrado'),
    (202, 'ESPECIALIZACION EN DOCENCIA UNIVERSITARIA', 'Sistema Academico de Posgrado'),
    (401, 'INGENIERIA FORESTAL', 'Sistema Academico Sede SOCORRO'),
    (402, 'ENFERMERIA', 'Sistema Academico Sede SOCORRO');
INSERT INTO condicionalidad VALUES (0, 'SIN CONDICIONALIDAD'), (1, 'MATRICULA CONDICIONAL'), (4, 'PERDIDA DE CALIDAD DE ESTUDIANTE');
INSERT INTO estudiante VALUES
    (2150001, 'clave123', 'CC', '1098765432', 'ana.perez@correo.co', 'ANA', 'MARIA', 'PEREZ', 'GOMEZ', 'ana.perez@uis.edu.co'),
    (2150002, 'clave456', 'TI', '1005123456', 'luis.torres@correo.co', 'LUIS', NULL, 'TORRES', NULL, NULL),
    (2180003, 'clave789', 'CC', '1098111222', 'carla.rios@correo.co', 'CARLA', NULL, 'RIOS', 'MEJIA', 'carla.rios@uis.edu.co');
INSERT INTO estudiante_programa VALUES
    (2150001, 111, 21, 0, 5, 160, 12),
    (2150002, 112, 19, 4, 3, 220, 12),
    (2180003, 201, 5, 1, 2, 48, 6);
INSERT INTO entorno_sede VALUES
    ('Sistema Academico de Pregrado', 2026, 2, TRUE),
    ('Sistema Academico de Posgrado', 2026, 2, FALSE),
    ('Sistema Academico Sede SOCORRO', 2026, 2, TRUE);
INSERT INTO asignatura VALUES
    (20252, 'CALCULO DIFERENCIAL', 4, 1, ''),
    (20253, 'CALCULO INTEGRAL', 4, 1, ''),
    (22951, 'ESTRUCTURAS DE DATOS', 4, 1, ''),
    (22952, 'BASES DE DATOS', 3, 1, ''),
    (24108, 'ETICA', 2, 2, 'CONTEXTO'),
    (29001, 'SEMINARIO DE INVESTIGACION', 3, 1, ''),
    (21001, 'FISICA I', 4, 1, ''),
    (30101, 'REDES DE COMPUTADORES', 4, 1, ''),
    (30102, 'SISTEMAS OPERATIVOS', 4, 1, ''),
    (30103, 'INGENIERIA DE SOFTWARE', 3, 1, ''),
    (24110, 'HISTORIA DE LA CIENCIA', 2, 2, 'CONTEXTO'),
    (24115, 'CONSTITUCION POLITICA', 2, 2, 'CONTEXTO'),
    (25201, 'ROBOTICA EDUCATIVA', 3, 3, 'TECNICA PROFESIONAL'),
    (26001, 'FOTOGRAFIA', 2, 4, 'LIBRE');
INSERT INTO matricula (codigo_estudiante, codigo_programa, ano, periodo, codigo_asignatura, grupo, nota_definitiva, comentario) VALUES
    (2150001, 111, 2026, 2, 22951, 'A1', 4.1, NULL),
    (2150001, 111, 2026, 2, 22952, 'B2', NULL, NULL),
    (2150001, 111, 2026, 2, 24108, 'C1', 3.8, NULL),
    (2180003, 201, 2026, 2, 29001, 'M1', NULL, NULL);
INSERT INTO matricula (codigo_estudiante, codigo_programa, ano, periodo, codigo_asignatura, grupo, cancelada, causa, solucion) VALUES
    (2150001, 111, 2026, 1, 21001, 'F3', TRUE, 3, 1);
INSERT INTO nota_parcial VALUES
    (2150001, 22951, 2026, 2, 1, 1, 4.5, NULL, 30),
    (2150001, 22951, 2026, 2, 2, 2, 3.8, NULL, 20),
    (2150001, 22951, 2026, 2, 3, 3, NULL, 'APROBADO', 50);
INSERT INTO causa_cancelacion VALUES (1, 'PROBLEMAS DE SALUD'), (2, 'CRUCE DE HORARIO'), (3, 'MOTIVOS LABORALES');
INSERT INTO clase_solucion VALUES (1, 'CURSAR EN EL SIGUIENTE PERIODO'), (2, 'CURSAR EN VACACIONES');
INSERT INTO deuda VALUES
    (2150001, 'DIVISION FINANCIERA', 'MATRICULA SEGUNDO SEMESTRE', 1250000.00, DATE '2026-07-15', 1, 0, 'MATRICULA'),
    (2150001, 'BIBLIOTECA', 'MULTA POR DEVOLUCION TARDIA', 15000.00, DATE '2026-09-02', 1, 0, 'MULTA');
INSERT INTO acumulado VALUES
    (2150001, 111, 2025, 2, 3, 18, 18, 72, 4.00, 18, 52, 50, 190, 3.80, 0),
    (2150001, 111, 2026, 1, 4, 17, 14, 55, 3.24, 17, 69, 64, 245, 3.65, 0),
    (2180003, 201, 2026, 1, 1, 12, 12, 50, 4.17, 12, 12, 12, 50, 4.17, 1);
INSERT INTO cursada VALUES
    (2150001, 111, 20252, 2025, 2, 4.2, NULL),
    (2150001, 111, 20253, 2026, 1, 2.8, NULL),
    (2150001, 111, 29001, 2026, 1, NULL, 'APROBADO'),
    (2180003, 201, 29001, 2026, 1, 4.6, NULL);
INSERT INTO permanencia VALUES
    (2150001, 111, 2026, 2, 5, 4, 2029, 2),
    (2180003, 201, 2026, 2, 2, 1, 2028, 1);
INSERT INTO grado VALUES (DATE '2026-12-18', 'VIERNES 18 DE DICIEMBRE DE 2026');
INSERT INTO estado_plan VALUES (1, 'EN DESARROLLO'), (2, 'TERMINADO');
INSERT INTO trabajo_grado VALUES
    (12, 'SISTEMA DE RECOMENDACION DE ASIGNATURAS', 2, 4.5, 'MERITORIO'),
    (7, 'ANALISIS DE DATOS DE MOVILIDAD', 1, NULL, NULL);
INSERT INTO trabajo_estudiante VALUES
    (12, 2150001, 111, DATE '2025-08-10'),
    (12, 2150003, 111, DATE '2025-08-10'),
    (7, 2150001, 111, DATE '2026-02-20');
INSERT INTO sustentacion VALUES
    (12, TIMESTAMP '2026-10-01 09:30:00', DATE '2026-12-05', '10:00', 'P', 'AUDITORIO INGENIERIA DE SISTEMAS', 'LISTO PARA SUSTENTAR'),
    (7, TIMESTAMP '2026-11-20 15:00:00', NULL, NULL, 'E', NULL, NULL);
INSERT INTO clase_director VALUES (1, 'DIRECTOR'), (2, 'CODIRECTOR');
INSERT INTO persona VALUES
    ('I', 'CC', 91234567, 'JORGE', 'LUIS', 'MARTINEZ', 'DIAZ'),
    ('E', 'CE', 45678901, 'LAURA', NULL, 'SMITH', NULL),
    ('I', 'CC', 63456789, 'MARTA', 'ELENA', 'SUAREZ', 'PINTO');
INSERT INTO director VALUES
    (12, 'I', 'CC', 91234567, 1),
    (12, 'E', 'CE', 45678901, 2),
    (7, 'I', 'CC', 91234567, 1);
INSERT INTO calificador VALUES
    (12, 'I', 'CC', 63456789, 'N', 4.6, 'MERITORIO'),
    (12, 'E', 'CE', 45678901, 'N', 4.4, 'APROBADO');
INSERT INTO estudiante (codigo, contrasena, tipo_documento, documento, email, primer_nombre, segundo_nombre, primer_apellido, segundo_apellido)
    VALUES (2150003, 'clave321', 'CC', '1098333444', 'pedro.ruiz@correo.co', 'PEDRO', NULL, 'RUIZ', 'LEON');
INSERT INTO estudiante_programa VALUES (2150003, 111, 21, 0, 5, 160, 12);
INSERT INTO estudiante (codigo, contrasena, tipo_documento, documento, email, primer_nombre, segundo_nombre, primer_apellido, segundo_apellido)
    VALUES (2160004, 'clave246', 'CC', '1098555666', 'diana.castro@correo.co', 'DIANA', NULL, 'CASTRO', 'VEGA');
INSERT INTO estudiante_programa VALUES (2160004, 113, 20, 0, 4, 170, 10);
INSERT INTO trabajo_grado VALUES (15, 'RESPONSABILIDAD DEL ESTADO POR DANO AMBIENTAL', 1, NULL, NULL);
INSERT INTO trabajo_estudiante VALUES (15, 2160004, 113, DATE '2026-03-02');
INSERT INTO sustentacion VALUES (15, TIMESTAMP '2026-11-02 11:00:00', DATE '2026-12-10', '08:00', 'P', 'AULA MAXIMA DE DERECHO', NULL);
INSERT INTO director VALUES (15, 'I', 'CC', 63456789, 1);
INSERT INTO pais VALUES (170, 'COLOMBIA'), (862, 'VENEZUELA');
INSERT INTO departamento VALUES (68, 'SANTANDER', 170), (11, 'BOGOTA D.C.', 170), (54, 'NORTE DE SANTANDER', 170);
INSERT INTO municipio VALUES (68001, 'BUCARAMANGA', 68), (68276, 'FLORIDABLANCA', 68), (11001, 'BOGOTA', 11), (54001, 'CUCUTA', 54);
INSERT INTO dato_personal VALUES (2150001, 68001, 'CALLE 9 # 27-10', '3001234567', 'ana.perez@correo.co');
INSERT INTO sede_ipred VALUES (111, 1, 'BUCARAMANGA'), (111, 2, 'BARBOSA');
INSERT INTO oferta_ipred VALUES (111, 1, 3, 'N'), (111, 1, 1, 'S'), (111, 2, 2, 'S');
INSERT INTO asignatura_plan VALUES (111, 30101, 6, 1), (111, 30102, 6, 2), (111, 30103, 7, 3), (201, 29001, 2, 1);
INSERT INTO oferta_prematricula VALUES ('C', 24110, 1), ('C', 24115, 2), ('C', 20252, 3), ('E', 25201, 1), ('L', 26001, 1);
INSERT INTO creditos_prematricula VALUES (2150001, 111, 6, 14, 2, 3, 18, 4, 6), (2180003, 201, 2, 12, 0, 0, 12, 0, 0);
INSERT INTO horario VALUES
    (2150001, 111, 2026, 2, 22951, 'A1', 1, 7, 2, 'LP-201', 'JORGE MARTINEZ', NULL),
    (2150001, 111, 2026, 2, 22951, 'A1', 3, 7, 2, 'LP-201', 'JORGE MARTINEZ', NULL),
    (2150001, 111, 2026, 2, 22952, 'B2', 2, 10, 3, 'CENTIC-305', 'MARTA SUAREZ', 'https://aulas.virtual.example/bd-b2'),
    (2150001, 111, 2026, 2, 24108, 'C1', 5, 14, 2, 'HUMANAS-110', 'LUIS GOMEZ', NULL);
