#!/usr/bin/env python3
"""Stand-in for the statistics server that TackManager posts to, which can't be had here.

It takes TackManager's form post (request_data, timestamp, sign), checks the sign the way
TackManager makes it (md5 of key + data + key + timestamp + key), keeps and prints each event,
and answers 200, or 403 for a bad sign. GET answers the events kept so far as JSON.

    python3 stubs/stats_server.py [port]      (default 8765, as the manifest's snail_statics_url)
"""
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

SIGN_KEY = "YOUR_SIGN_KEY"
events = []


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        data = form.get("request_data", [""])[0]
        timestamp = form.get("timestamp", [""])[0]
        sign = form.get("sign", [""])[0]
        expected = hashlib.md5((SIGN_KEY + data + SIGN_KEY + timestamp + SIGN_KEY).encode()).hexdigest()
        if sign != expected:
            self.answer(403, {"code": 403, "msg": "bad sign"})
            return
        for event in json.loads(data):
            events.append(event)
            print("event:", json.dumps(event, ensure_ascii=False), flush=True)
        self.answer(200, {"code": 0, "received": len(events)})

    def do_GET(self):
        self.answer(200, events)

    def answer(self, status, body):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, fmt, *args):
        print("stats server:", fmt % args, flush=True)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("stats server on http://127.0.0.1:%d/stats/collect" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
