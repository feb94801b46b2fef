-- Таблицы модуля МНС и их начальные строки (строки вставляются только в новые таблицы).
CREATE TABLE IF NOT EXISTS qref_KND_RepName (KND VARCHAR(10) PRIMARY KEY, FormName VARCHAR(1000));
INSERT INTO qref_KND_RepName (KND, FormName) VALUES ('1151001', 'Налоговая декларация по налогу на добавленную стоимость');
INSERT INTO qref_KND_RepName (KND, FormName) VALUES ('1152017', 'Налоговая декларация по налогу, уплачиваемому в связи с применением упрощенной системы налогообложения');
INSERT INTO qref_KND_RepName (KND, FormName) VALUES ('1110018', 'Сведения о среднесписочной численности работников');
