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
    (2150001, 'clave123', 'CC', '1098765432', 'ana.perez@correo.co', 'ANA', 'MARIA', 'PEREZ', 'GOMEZ'),
    (2150002, 'clave456', 'TI', '1005123456', 'luis.torres@correo.co', 'LUIS', NULL, 'TORRES', NULL),
    (2180003, 'clave789', 'CC', '1098111222', 'carla.rios@correo.co', 'CARLA', NULL, 'RIOS', 'MEJIA');
INSERT INTO estudiante_programa VALUES
    (2150001, 111, 21, 0),
    (2150002, 112, 19, 4),
    (2180003, 201, 5, 1);
INSERT INTO entorno_sede VALUES
    ('Sistema Academico de Pregrado', 2026, 2),
    ('Sistema Academico de Posgrado', 2026, 2),
    ('Sistema Academico Sede SOCORRO', 2026, 2);
