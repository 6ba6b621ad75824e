#!/usr/bin/env python3
"""Stand-in for the card server, so that the app can be tried on this machine.

It listens on localhost:8000, the app's website string. POST /tagmobileV2.php with the form
fields tagid and for answers one JSON object with the card holder's record for that purpose;
GET /img/foto/<name> serves a photo from stubs/foto. Its cards and records are in stubs/data.json.
"""
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def holder_list(nik, rows, extra):
    """The holder's rows of one table, with the count and the holder's name and photo."""
    person = DATA["penduduk"][nik]
    data = [dict({k: v for k, v in row.items() if k != "nik"}, **extra(row)) for row in rows if row["nik"] == nik]
    return {"jumlah": str(len(data)), "nik": nik, "namaLengkap": person["namaLengkap"],
            "foto": person["foto"], "data": data}


def answer(tagid, untuk):
    nik = DATA["kartu"].get(tagid)
    if nik is None:
        return {"hasil": "Kartu tidak terdaftar"}
    if untuk == "ktp":
        reply = dict(DATA["penduduk"][nik], nik=nik)
    elif untuk == "bkd":
        if nik not in DATA["pegawai"]:
            return {"hasil": "Pemegang kartu bukan pegawai negeri sipil"}
        reply = dict(DATA["pegawai"][nik], nik=nik)
    elif untuk == "cure":
        reply = holder_list(nik, DATA["rekamMedis"], lambda row: DATA["dokter"][row["nikdokter"]])
    elif untuk == "tax":
        reply = holder_list(nik, DATA["objekPajak"], lambda row: {})
        reply["pbb"] = str(sum(int(row["jumlah"]) for row in reply["data"]))
    else:
        return {"hasil": "Layanan tidak dikenal"}
    reply["hasil"] = "berhasil"
    return reply


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path != "/tagmobileV2.php":
            return self.send(404, b"", "text/plain")
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        reply = answer(form.get("tagid", [""])[0], form.get("for", [""])[0])
        self.send(200, json.dumps(reply).encode("utf-8"), "application/json")

    def do_GET(self):
        name = os.path.basename(self.path[len("/img/foto/"):]) if self.path.startswith("/img/foto/") else ""
        path = os.path.join(HERE, "foto", name)
        if not name or not os.path.isfile(path):
            return self.send(404, b"", "text/plain")
        with open(path, "rb") as f:
            self.send(200, f.read(), "image/png")


if __name__ == "__main__":
    print("card server stand-in on http://localhost:8000")
    ThreadingHTTPServer(("localhost", 8000), Handler).serve_forever()
