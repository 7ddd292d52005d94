CREATE TABLE IF NOT EXISTS devices (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    geraeteNrStart VARCHAR(10),
    mitarbeiterNr VARCHAR(64),
    zusaetzlicheMitarbeiter VARCHAR(1024),
    nurMitarbeiterBezogeneDaten BOOLEAN NOT NULL DEFAULT FALSE,
    letzterKontakt DATETIME
);
