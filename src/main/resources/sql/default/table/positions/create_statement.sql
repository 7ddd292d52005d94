CREATE TABLE IF NOT EXISTS positions (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    gehoertZuBelegId VARCHAR(64),
    artikelnummer VARCHAR(64),
    menge VARCHAR(32),
    einzelpreis VARCHAR(32),
    positionstext VARCHAR(4000),
    lieferdatum VARCHAR(32),
    customPreis VARCHAR(32),
    naturalrabatt VARCHAR(32),
    manuellerEinzelpreis VARCHAR(32)
);
